/*
 * Thin wrapper over android.util.Log under one tag. It reads the static debug flag on every call,
 * so switching the flag takes effect at once.
 */
package com.sdk.statistic2345.util;

import android.util.Log;

import com.sdk.statistic2345.SdkConfig;

/**
 * Log output of the SDK, only when Statistic.setDebugLog(true) was called.
 */
public class Logger {

    private static final String TAG = "Statistic2345";

    public static void debug(String msg) {
        if (SdkConfig.debugLog) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (SdkConfig.debugLog) {
            Log.e(TAG, msg);
        }
    }
}
