/*
 * Static holder of the Application that initialize sets. Until initialize runs, both getters
 * return null.
 */
package com.zensanor.commonlib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application for the library code that has no context of its own.
 */
public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static void initialize(Application app, boolean debug) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * getContext returns the Application itself; this getter goes through getApplicationContext
     * and is also null-safe.
     */
    public static Context getAppContext() {
        return application == null ? null : application.getApplicationContext();
    }
}
