/*
 * Opens the screen where this app may be allowed to draw over other apps, falls back to the app
 * details screen on older systems, and closes the calling activity if the screen can't be started.
 */
package com.galdetix.epermission.overlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.galdetix.epermission.rom.DeviceEventLogger;

/**
 * Opens the "draw over other apps" settings page of this app.
 */
public class PermissionUi {

    public static void launch(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23 (M), so earlier devices get
            // the app details page instead; both URIs take the form package:<name>.
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))
                    : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            DeviceEventLogger.logStartFloatSettingFailed(activity);
            // Nothing opened, so the hosting page closes and reports.
            activity.finish();
        }
    }
}
