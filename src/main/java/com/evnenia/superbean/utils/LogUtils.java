package com.evnenia.superbean.utils;

import android.util.Log;

/**
 * Error-level log under one tag.
 */
public class LogUtils {

    private static final String TAG = "SuperBean";

    public static void e(String msg) {
        // The message is always a non-null string for Log.e: a null message is logged as "null".
        Log.e(TAG, String.valueOf(msg));
    }
}
