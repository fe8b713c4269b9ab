/*
 * Treats permission to post notifications as a strategy. checkPermission decides and logs the
 * outcome, requestPermission reports it to a callback, and launchPermissionUi opens settings. The
 * check uses NotificationManager.areNotificationsEnabled on Android 7.0 and newer, AppOpsChecker
 * with the OP_POST_NOTIFICATION op on 4.4 to 6.x, and counts older systems as granted.
 */
package com.galdetix.epermission.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.galdetix.epermission.base.PermissionStrategy;
import com.galdetix.epermission.callback.PermissionCallback;
import com.galdetix.epermission.rom.AppOpsChecker;
import com.galdetix.epermission.rom.PermissionTracker;

public class NotificationPermission extends PermissionStrategy<NotificationSettingsRequest> {

	public NotificationPermission(Context context) {
		super(context);
	}

	@Override
	public NotificationSettingsRequest createRequest(PermissionCallback callback) {
		NotificationSettingsRequest request = new NotificationSettingsRequest(this);
		request.setCallback(callback);
		request.request();
		return request;
	}

	@Override
	public boolean checkPermission() {
		PermissionTracker.logCheckNotificationStart(context);
		boolean result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			NotificationManager manager = null;
			if (null != context) {
				manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// A null context or a missing NotificationManager counts as disabled. The listener
			// strategy, by contrast, treats a null context as granted.
			result = (null != manager
					? manager.areNotificationsEnabled() : false);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			result = AppOpsChecker.isOpAllowed(context, "OP_POST_NOTIFICATION");
		} else {
			result = true;
		}

		if (result) {
			PermissionTracker.logCheckNotificationSuccess(context);
		} else {
			PermissionTracker.logCheckNotificationFailed(context);
		}
		return result;
	}

	@Override
	public void requestPermission(PermissionCallback callback) {
		if (callback != null) {
			// Only a successful check reaches onGranted. If that callback throws, the caller is
			// told onDenied instead.
			if (checkPermission()) {
				try {
					PermissionTracker.logRequestNotificationSuccess(context);
					callback.onGranted();
				} catch (Exception e) {
					callback.onDenied();
				}
			} else {
				PermissionTracker.logRequestNotificationFailed(context);
				callback.onDenied();
			}
		}
	}

	@Override
	public void launchPermissionUi(Activity activity, int requestCode) {
		// Nothing happens for a null activity or a negative request code, and launch failures are
		// swallowed.
		if (activity != null && requestCode >= 0) {
			try {
				// android 8.0引导
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Intent intent = new Intent();
					// Android 8.0 and newer open the app's own notification settings, selected by
					// package name. Older versions open the general app details page, built from a
					// "package" Uri.
					intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
					activity.startActivityForResult(intent, requestCode);
				} else {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", activity
							.getPackageName(), null);
					intent.setData(uri);
					activity.startActivityForResult(intent, requestCode);
				}
			} catch (Exception e) {
			}
		}
	}
}
