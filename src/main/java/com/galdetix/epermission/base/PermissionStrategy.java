/*
 * Abstract strategy for a single permission: subclasses check whether it is held, build a request
 * bound to a callback, report the outcome to that callback, and launch the permission UI from an
 * Activity with a given request code.
 */
package com.galdetix.epermission.base;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.callback.PermissionCallback;

/**
 * 权限申请方式
 *
 * 可定制化权限申请的请求方式 {@link PermissionStrategy#createRequest(PermissionCallback)}
 *
 * 如， 默认 {@link StrategyPermissionRequest} : 请求方式是透明Activity并实现相关回调接口，使用校验结果回调
 */
public abstract class PermissionStrategy<T> {
    protected Context context;

    public PermissionStrategy(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract T createRequest(PermissionCallback callback);

    public abstract boolean checkPermission();

    public abstract void requestPermission(PermissionCallback callback);


    public abstract void launchPermissionUi(Activity activity, int requestCode);
}
