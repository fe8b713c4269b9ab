/*
 * Asks the system for every permission in its list, with no pre-check and no request tracking.
 * request lets the outer callback take over through handleCustomRequest; otherwise start leads to
 * launchRequest. The system answer is remapped to the stored order and passed to the strategy's
 * handleResult, and its verdict is forwarded unchanged.
 */
package com.galdetix.epermission.checker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.galdetix.epermission.base.ListPermissionRequest;
import com.galdetix.epermission.callback.ListPermissionCallback;
import com.galdetix.epermission.rom.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直接请求权限，不记录请求打点
 */
public class DirectPermissionRequest
        extends ListPermissionRequest<MultiPermissionRequest> {

    public DirectPermissionRequest(MultiPermissionRequest strategy) {
        super(strategy);
    }

    @Override
    public void request() {
        if (permissions == null || strategy == null) {
            return;
        }
        // 回调权限允许请求状态
        if (callback != null && callback.handleCustomRequest(context, Arrays.asList(permissions), this)) {
            // handleCustomRequest is given the full list because nothing has been checked yet; a
            // true return means start is not called here.
            return;
        }
        start();
    }

    @Override
    public void start() {
        // Below API 23, null arrays leave every result at 0 (PERMISSION_GRANTED), so the outcome
        // rests on handleResult's own checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.start();
        } else {
            onPermissionsResult(null, null);
        }
    }
    @Override
    public void notifyDenied() {
        // Reports every permission as denied with an empty granted list, posted to the main
        // thread.
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(Arrays.asList(permissions), new ArrayList<String>());
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void launchRequest(Activity activity) {
        if (activity != null) {
            // Requests the whole array with request code 1; a null activity requests nothing.
            activity.requestPermissions(permissions, 1);
        }
    }
    @Override
    public void onPermissionsResult(final String[] permissions, final int[] grantResults) {
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The qualified this reads the stored list, because the parameters shadow it. Each
                // stored permission takes the result of the first matching name in the answer, and
                // unmatched ones keep 0. Example: stored [A, B], answer [B, A] with [-1, 0],
                // giving [0, -1].
                int[] finalGrantResults = new int[DirectPermissionRequest.this.permissions.length];
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < DirectPermissionRequest.this.permissions.length; i++) {
                        String permission = DirectPermissionRequest.this.permissions[i];
                        for (int j = 0; j < permissions.length; j++) {
                            if (permission.equals(permissions[j])) {
                                finalGrantResults[i] = grantResults[j];
                                break;
                            }
                        }
                    }
                }
                strategy.handleResult(finalGrantResults, new ListPermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedPermissions) {
                        if (callback != null) {
                            callback.onGranted(grantedPermissions);
                        }
                    }

                    @Override
                    public void onResult(List<String> deniedPermissions, List<String> grantedPermissions) {
                        if (callback != null) {
                            callback.onResult(deniedPermissions, grantedPermissions);
                        }
                    }
                });
            }
        });
    }
}
