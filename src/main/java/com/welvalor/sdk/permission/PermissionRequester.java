/*
 * Links an Activity to a PermissionCallback. requestPermissions asks the system only for the
 * permissions not yet granted, and reports success at once if none are missing. The activity's
 * onRequestPermissionsResult must forward to this object so the outcome reaches the callback.
 */
package com.welvalor.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * 权限申请
 */

public class PermissionRequester {
	
	private Activity activity;
	private PermissionCallback callback;

	public PermissionRequester(@NonNull Activity activity, @NonNull PermissionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * 申请权限
	 */
	public void requestPermissions() {
		String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());
		// getDeniedPermissions also returns null below Android M, so on those versions the
		// callback is told the permissions are granted immediately.
		if (deniedPermissions != null && deniedPermissions.length > 0) {
			PermissionUtils.requestPermissions(activity, deniedPermissions, callback.getRequestCode());
		} else {
			callback.onPermissionsGranted();
		}
	}

	/**
	 * 在onRequestPermissionsResult中调用以回调结果
	 */
	public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == callback.getRequestCode()) {
			// An empty result array, which Android delivers when the request is interrupted,
			// counts as denied.
			boolean hasDenied = grantResults.length == 0;
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					hasDenied = true;
					break;
				}
			}
			
			if (hasDenied) {
				callback.onPermissionsDenied();
			} else {
				callback.onPermissionsGranted();
			}
			// True tells the activity this request code was handled here.
			return true;
		}
		return false;
	}
}
