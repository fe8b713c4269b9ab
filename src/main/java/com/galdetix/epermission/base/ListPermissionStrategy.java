/*
 * Abstract strategy for multi-permission requests: it holds the Context that requests built from
 * it inherit, and subclasses define how a request is created and started, how the permission UI is
 * launched from an Activity, and how grant results become callback calls.
 */
package com.galdetix.epermission.base;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.callback.ListPermissionCallback;

/**
 * 权限申请方式
 * <p>
 * 可定制化权限申请的请求方式 {@link ListPermissionStrategy#createRequest(ListPermissionCallback)}
 * <p>
 * 如， 默认 {@link ListPermissionRequest} :
 * 请求方式是透明Activity申请基础权限并实现相关回调接口，使用校验结果回调
 */
public abstract class ListPermissionStrategy<T> {

    protected Context context;

    public ListPermissionStrategy(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract T createRequest(ListPermissionCallback callback);

    public abstract void requestPermission(ListPermissionCallback callback);

    public abstract void launchPermissionUi(Activity activity, int requestCode);

    /**
     * 处理权限请求后的结果
     */
    public abstract void handleResult(int[] grantResults, ListPermissionCallback callback);
}
