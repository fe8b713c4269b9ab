/*
 * Treats the app's notification listener access as a permission strategy. checkPermission reads
 * the secure setting that lists the enabled listener components and grants when an entry belongs
 * to this app's package. requestPermission runs that check again and reports to the callback, and
 * launchPermissionUi opens the system listener settings screen. createRequest wraps this strategy
 * in a NotificationListenerSettingsRequest, sets the callback and starts the request at once.
 */
package com.galdetix.epermission.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galdetix.epermission.base.PermissionStrategy;
import com.galdetix.epermission.callback.PermissionCallback;
import com.galdetix.epermission.rom.PermissionTracker;

public class NotificationListenerPermission extends PermissionStrategy<NotificationListenerSettingsRequest> {

    public NotificationListenerPermission(Context context) {
        super(context);
    }

    @Override
    public NotificationListenerSettingsRequest createRequest(PermissionCallback callback) {
        NotificationListenerSettingsRequest request = new NotificationListenerSettingsRequest(this);
        request.setCallback(callback);
        request.request();
        return request;
    }

    @Override
    public boolean checkPermission() {
        // With a null context or below Android 4.3 nothing is read, and access counts as granted.
        boolean result = true;
        if (context != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PermissionTracker.logCheckNotificationListenerStart(context);
            result = false;
            String value = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(value)) {
                // The setting holds flattened component names joined by ':', such as
                // "com.example/.Listener:other.pkg/.Svc". Entries that fail to unflatten are
                // skipped. Only the package part is compared, so any listener service of this app
                // grants.
                String[] flats = value.split(":");
                String pkgName = context.getPackageName();
                for (String flat : flats) {
                    final ComponentName componentName = ComponentName.unflattenFromString(flat);
                    if (componentName != null) {
                        if (TextUtils.equals(pkgName, componentName.getPackageName())) {
                            result = true;
                            break;
                        }
                    }
                }
            }

            if (result) {
                PermissionTracker.logCheckNotificationListenerSuccess(context);
            } else {
                PermissionTracker.logCheckNotificationListenerFailed(context);
            }
        }

        return result;
    }

    @Override
    public void requestPermission(PermissionCallback callback) {
        if (callback != null) {
            // If onGranted throws, the same callback then gets onDenied.
            if (checkPermission()) {
                try {
                    PermissionTracker.logRequestNotificationListenerSuccess(context);
                    callback.onGranted();
                } catch (Exception e) {
                    callback.onDenied();
                }
            } else {
                PermissionTracker.logRequestNotificationListenerFailed(context);
                callback.onDenied();
            }
        }
    }

    @Override
    public void launchPermissionUi(Activity activity, int requestCode) {
        try {
            // A negative request code or Android below 4.3 does nothing. An exception from
            // starting the settings activity is swallowed, so the caller gets no result for it.
            if (activity != null
                    && requestCode >= 0
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
        }
    }

}
