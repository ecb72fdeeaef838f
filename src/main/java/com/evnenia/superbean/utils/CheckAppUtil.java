package com.evnenia.superbean.utils;

import android.content.Context;

/**
 * Same check as {@link AppCorrelationUtil#isQQClientAvailable(Context)}, kept for the login screen.
 */
public class CheckAppUtil {

    public static boolean isQQClientAvailable(Context context) {
        // Delegates, so both classes always give the same answer.
        return AppCorrelationUtil.isQQClientAvailable(context);
    }
}
