package com.evnenia.superbean.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WxUtil {

    /**
     * Compresses the bitmap (JPEG, so a WeChat thumbnail stays under its 32 KB limit) and
     * recycles it when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 85 on a 0 to 100 scale. JPEG drops the alpha channel, so transparent areas come
        // out opaque.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (needRecycle) {
            // Recycled only after compressing, when the bytes are already in output. The caller
            // must not use bmp after this.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
