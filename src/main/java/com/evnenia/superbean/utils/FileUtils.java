package com.evnenia.superbean.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a stream into a file: a picked picture into the cache, where the upload reads it, or a download.
 */
public class FileUtils {

    /**
     * Returns the cache file "name_time.jpg" holding the content of uri, or null if it can't be read.
     */
    public static File copyToCache(Context context, Uri uri, String name) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream may return null. The time in the name keeps repeated picks from
            // overwriting each other, and the suffix is ".jpg" whatever the content.
            return in == null ? null : save(in, new File(context.getCacheDir(), name + "_" + System.currentTimeMillis() + ".jpg"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes everything in to file and returns file.
     */
    public static File save(InputStream in, File file) throws IOException {
        // An existing file is overwritten. The caller owns in and closes it.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
