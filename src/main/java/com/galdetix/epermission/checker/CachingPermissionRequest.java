/*
 * Runs a pre-check through the strategy and asks the system only for the permissions that check
 * reports as denied. If every permission passes, the outer callback gets onGranted and no system
 * request is made. Otherwise the denied and granted lists are kept in fields, the outer callback
 * may take over through handleCustomRequest, and start leads to launchRequest, which asks only for
 * the stored denied list. onPermissionsResult merges the system answer back into the full list,
 * passes it to the strategy's handleResult, and logs which previously denied permissions ended up
 * granted or denied.
 */
package com.galdetix.epermission.checker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.galdetix.epermission.base.ListPermissionRequest;
import com.galdetix.epermission.callback.ListPermissionCallback;
import com.galdetix.epermission.rom.MainThreadExecutor;
import com.galdetix.epermission.rom.PermissionTracker;

import java.util.List;

/**
 * 先校验权限，仅对未授权的权限发起请求
 */
public class CachingPermissionRequest extends ListPermissionRequest<MultiPermissionRequest> {
    /**
     * Permissions the pre-check reported as denied, null until that check answers; launchRequest
     * asks only for these, and onPermissionsResult logs results only for them.
     */
    protected List<String> deniedPermissions;
    protected List<String> grantedPermissions;

    public CachingPermissionRequest(MultiPermissionRequest strategy) {
        super(strategy);
    }
    @Override
    public void request() {
        // permissions, callback and context come from the base class; without a list or a strategy
        // nothing runs and no callback fires.
        if (permissions == null || strategy == null) {
            return;
        }
        strategy.requestPermission(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                if (callback != null) {
                    callback.onGranted(grantedPermissions);
                }
            }

            @Override
            public void onResult(List<String> deniedPermissions, List<String> grantedPermissions) {
                // 只有拒绝时才进行二次确认，通过时不需要，直接通知外部权限请求结果
                CachingPermissionRequest.this.deniedPermissions = deniedPermissions;
                CachingPermissionRequest.this.grantedPermissions = grantedPermissions;
                // 回调权限允许请求状态
                if (callback != null && callback.handleCustomRequest(context, deniedPermissions, CachingPermissionRequest.this)) {
                    // A true return from handleCustomRequest means the caller handles the request
                    // itself, so start is not called here; this request object is handed over so
                    // the caller can resume it.
                    return;
                }
                start();
            }
        });
    }

    @Override
    public void start() {
        // Below API 23 there is no runtime dialog, so null arrays are passed on; every slot of
        // finalGrantResults then stays 0, which equals PERMISSION_GRANTED, and handleResult
        // decides from its own checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.start();
        } else {
            onPermissionsResult(null, null);
        }
    }
    @Override
    public void notifyDenied() {
        // Reports the lists kept from the pre-check as the final result, posted to the main
        // thread.
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(deniedPermissions, grantedPermissions);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void launchRequest(Activity activity) {
        // Uses request code 1; a null activity, or a pre-check that has not stored a denied list,
        // requests nothing.
        if (activity != null && deniedPermissions != null) {
            PermissionTracker.logRequestRuntimeStarts(context, deniedPermissions);
            activity.requestPermissions(deniedPermissions.toArray(new String[0]), 1);
        }
    }
    @Override
    public void onPermissionsResult(final String[] permissions, final int[] grantResults) {
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The parameters shadow the fields, so the qualified this reads the full stored
                // list. Slots for permissions missing from the system answer stay 0 (granted), so
                // permissions that passed the pre-check are judged again by handleResult. Example:
                // stored [A, B], only B requested, answer [B] with [-1], so finalGrantResults is
                // [0, -1].
                int[] finalGrantResults = new int[CachingPermissionRequest.this.permissions.length];
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < CachingPermissionRequest.this.permissions.length; i++) {
                        String permission = CachingPermissionRequest.this.permissions[i];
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
                        if (deniedPermissions != null) {
                            PermissionTracker.logRequestRuntimeSuccesses(context, deniedPermissions);
                        }
                        if (callback != null) {
                            callback.onGranted(grantedPermissions);
                        }
                    }

                    @Override
                    public void onResult(List<String> deniedPermissions, List<String> grantedPermissions) {
                        // The field is the pre-request denied list, so only permissions actually
                        // requested this time are logged as failed or succeeded.
                        if (CachingPermissionRequest.this.deniedPermissions != null) {
                            for (String permission : deniedPermissions) {
                                if (CachingPermissionRequest.this.deniedPermissions.contains(permission)) {
                                    PermissionTracker.logRequestRuntimeFailed(context, permission);
                                }
                            }
                            for (String permission : grantedPermissions) {
                                if (CachingPermissionRequest.this.deniedPermissions.contains(permission)) {
                                    // 本次请求前未授权、请求后已授权的权限记录为请求成功
                                    PermissionTracker.logRequestRuntimeSuccess(context, permission);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onResult(deniedPermissions, grantedPermissions);
                        }
                    }
                });
            }
        });
    }
}
