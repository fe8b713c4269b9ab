/*
 * Lets the permission activity launch a request and hand back grant results.
 */
package com.galdetix.epermission.callback;

import android.app.Activity;

/**
 * 申请权限时启动请求，并处理权限申请的结果返回
 */
public interface PermissionResultListener {

    void onPermissionsResult(String[] permissions, int[] grantResults);

    void launchRequest(Activity activity);
}
