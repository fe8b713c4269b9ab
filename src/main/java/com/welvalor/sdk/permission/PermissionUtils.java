/*
 * Static helpers around the runtime-permission API. Both do nothing below Android M, where
 * permissions are granted at install time.
 */
package com.welvalor.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtils {
	
	/**
	 * 申请权限
	 */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	/**
	 * 获取未授权的权限
	 */
	public static String[] getDeniedPermissions(Context context, String[] permissions) {
		String[] deniedPermissions = null;
		// On M and above, permissions must not be null, since the loop iterates over it directly.
		if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissionList = new ArrayList<String>();
				
			for (String permission : permissions) {
				int result = context.checkSelfPermission(permission);
				if (result != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(permission);
				}
			}

			// When every permission is granted this returns null, not an empty array, so callers
			// check for both.
			if (permissionList.size() > 0) {
				deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
			}
		}
		return deniedPermissions;
	}
}
