/*
 * Sends the user to the system's app details screen for this package so permissions can be granted
 * there, and closes the calling activity when that screen can't be started.
 */
package com.galdetix.epermission.checker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galdetix.epermission.rom.DeviceEventLogger;

/**
 * Opens the settings page of this app, where its permissions are granted.
 */
public class PermissionUiLauncher {

    /**
     * The result arrives in the activity's onActivityResult under requestCode; a null activity is
     * ignored.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            DeviceEventLogger.logStartPermissionSettingFailed(activity);
            // Nothing opened, so the hosting page closes and reports.
            activity.finish();
        }
    }
}
