/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external one too. Sizes are summed by recursive walks and turned into KB, MB or GB text with
 * at most two decimals. Clearing removes everything inside each directory but keeps the
 * directories themselves.
 */
package com.evnenia.superbean.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache directories (internal and, when mounted, external).
 */
public class CacheClearUtil {

    /**
     * Total size of the cache directories as text, e.g. "0KB", "12.5KB", "3.21MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir may return null. getFolderSize then counts it as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Deletes everything inside the cache directories.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Walks depth first, so each subdirectory is emptied before delete is called on it, because
     * File.delete removes only empty directories. The return value of delete is ignored, so files
     * that could not be removed simply stay.
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read. Nothing is deleted
        // in that case.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        // A plain file passed in directly counts with its own length. Anything else that cannot be
        // listed counts as 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /**
     * Each unit is chosen as the first one whose value is at least 1. 1023 bytes gives "0KB",
     * 12800 bytes gives 12.5 → "12.5KB", and 3,366,000 bytes gives about 3.21 → "3.21MB".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        return format(gigaByte) + "GB";
    }

    private static String format(double value) {
        // Goes through Double.toString so BigDecimal starts from the short decimal text rather
        // than the exact binary value. 3.2148 rounds half up to 3.21, and 1.0 becomes "1".
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
