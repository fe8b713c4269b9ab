/*
 * Single-permission request that pairs a strategy with a callback; every notification is posted to
 * the main thread, and the callback is read and null-checked there. After the permission UI
 * returns, onPermissionsResult ignores the grant array and lets the strategy re-check and report
 * to the callback.
 */
package com.galdetix.epermission.base;

import com.galdetix.epermission.callback.PermissionCallback;
import com.galdetix.epermission.rom.MainThreadExecutor;

/**
 * 已授权时直接回调成功，否则先交由回调自定义处理，未处理时启动页面申请
 */
public abstract class StrategyPermissionRequest<T extends PermissionStrategy> extends PermissionRequester {
    protected T strategy;
    protected PermissionCallback callback;

    public StrategyPermissionRequest(T strategy) {
        super(strategy.getContext());
        this.strategy = strategy;
    }

    @Override
    public void request() {
        if (strategy.checkPermission()) {
            notifyGranted();
        } else {
            // A true return from handleOverlayRequest skips PermissionActivity entirely, and this
            // requester is passed as the lifecycle listener for the custom page.
            if (callback == null || !callback.handleOverlayRequest(context, this)) {
                start();
            }
        }
    }

    /**
     * Reached from onResume, when the launched or custom page comes back to the foreground; a null
     * callback means nothing is reported.
     */
    @Override
    public void notifyDenied() {
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
    }

    public void notifyGranted() {
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGranted();
                }
            }
        });
    }

    @Override
    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                strategy.requestPermission(callback);
            }
        });
    }

    public StrategyPermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}
