package com.evnenia.superbean.application;

import android.app.Application;

/**
 * The app's Application: the context that the statics (preferences, toasts, the http callbacks) use.
 */
public class MainApplication extends Application {

    /**
     * Set in onCreate. It is null before that, so no static that uses it may run earlier.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
