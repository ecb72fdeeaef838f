/*
 * Reads and writes typed values in one private SharedPreferences file of the application, looked
 * up on each call; a missing key gives "", false, 0 or 0L.
 */
package com.evnenia.superbean.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnenia.superbean.application.MainApplication;

/**
 * The app's settings and login state, in one SharedPreferences file. A missing string reads as "".
 */
public class PreferenceHelper {

    private static final String NAME = "superbean";

    private static SharedPreferences preferences() {
        // Looked up on every call through MainApplication.getInstance(), which must already return
        // the running application when any getter or setter runs.
        return MainApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringParam(String key) {
        return preferences().getString(key, "");
    }

    public static void setStringParam(String key, String value) {
        // apply() writes to disk in the background, but the next read in this process already sees
        // the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBooleanParam(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void setBooleanParam(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static int getIntParam(String key) {
        return preferences().getInt(key, 0);
    }

    public static void setIntParam(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static long getLongParam(String key) {
        return preferences().getLong(key, 0);
    }

    public static void setLongParam(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
