package com.galdetix.epermission.callback;

import android.content.Context;

import java.util.List;

public abstract class ListPermissionCallback {

    /**
     * 返回所有权限授予结果
     *
     * @param permissionPermanentlyDenied 永久拒绝的权限
     */
    public abstract void onResult(List<String> permissionPermanentlyDenied, List<String> permissionGranted);

    /**
     * 返回成功授予的权限
     */
    public abstract void onGranted(List<String> permissionGranted);

    /**
     * 自定义普通透明页面 申请权限失败， 回调通知点
     *
     * @param listener          生命周期点
     * @return true 表示使用自定义页面申请权限
     */
    public boolean handleCustomRequest(Context context, List<String> deniedPermissions,
                                       RequestLifecycleListener listener) {
        // The default of false keeps the built-in page. Returning true means the caller reports
        // through listener itself.
        return false;
    }
}
