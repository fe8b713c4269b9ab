/*
 * All output goes through d and e, which drop every message while devDebug is false, as it is
 * until something sets it. log and logError only forward to them.
 */
package com.torvivik.common.log;

import android.util.Log;

/**
 * The app's log: writes to logcat while devDebug is on (CommonProfile.init sets it).
 */
public class Logger {
    public static boolean devDebug;
    public static String packageName;

    public static void d(String tag, String msg) {
        if (devDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (devDebug) {
            Log.e(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
