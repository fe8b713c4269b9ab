/*
 * Writes debug and error lines under the PermissionSDK tag only while PermissionManager.debugMode
 * is on; otherwise calls do nothing.
 */
package com.zensanor.permissionlibrary;

import android.util.Log;

public class PermissionLog {

    private static final String TAG = "PermissionSDK";

    public static void logDebug(String text) {
        if (!PermissionManager.debugMode) return;

        Log.d(TAG, text);
    }

    public static void logError(String descInfo) {
        if (!PermissionManager.debugMode) return;

        Log.e(TAG, descInfo);
    }
}
