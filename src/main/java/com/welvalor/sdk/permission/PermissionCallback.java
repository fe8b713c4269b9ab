package com.welvalor.sdk.permission;

/**
 * 权限申请结果
 */

public interface PermissionCallback {
	
	/**
	 * 用户请求码
	 */
	int getRequestCode();
	
	/**
	 * 请求的权限
	 */
	String[] getPermissions();
	
	/**
	 * 授权失败
	 */
	void onPermissionsDenied();
	
	/**
	 * 授权成功
	 */
	void onPermissionsGranted();
}
