package com.evnenia.superbean.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps activities that have to be closed together, e.g. the login screen once a register or
 * bind flow has logged the user in.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<>();

    /**
     * Adding the same activity twice keeps one entry.
     */
    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Skips activities already finishing, then empties the list, so a second call does nothing.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
