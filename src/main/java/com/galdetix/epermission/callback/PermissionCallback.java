package com.galdetix.epermission.callback;

import android.content.Context;

public abstract class PermissionCallback {

    public abstract void onGranted();

    public abstract void onDenied();

    /**
     * 自定义页面申请权限
     *
     * @param requester 通知页面生命周期的点，对应 PermissionActivity 生命周期点
     * @return true 表示使用自定义页面申请权限，
     */
    public boolean handleOverlayRequest(Context context, RequestLifecycleListener requester) {
        // The default of false lets the library open its own transparent page.
        return false;
    }
}
