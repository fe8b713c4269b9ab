/*
 * Sends the given permissions straight to the system request and reports the raw answer, with no
 * tracking and no extra checks. MultiPermissionRequest uses it to verify permissions whose local
 * check result is in doubt, then folds the answer back into its own lists.
 */
package com.galdetix.epermission.checker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdetix.epermission.base.ListPermissionRequest;
import com.galdetix.epermission.rom.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 结果再次校验
 * 对传入的权限直接发起请求，并将系统返回的结果直接通过 callback 返回
 */
public class ResultSplitRequest extends ListPermissionRequest<MultiPermissionRequest> {

    public ResultSplitRequest(MultiPermissionRequest strategy) {
        super(strategy);
    }
    @Override
    public void request() {
        // With no list, no callback, or an API level below 23, nothing is requested and the
        // callback is never called.
        if (permissions == null || callback == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        start();
    }

    /**
     * The deny notification is ignored, so no callback comes from this path.
     */
    @Override
    public void notifyDenied() {
        // NO-OP
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void launchRequest(Activity activity) {
        if (activity != null) {
            // 直接请求传入的权限，不做请求打点
            activity.requestPermissions(permissions, 1);
        }
    }

    @Override
    public void onPermissionsResult(final String[] permissions, final int[] grantResults) {
        MainThreadExecutor.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Missing arrays count as approval of the whole stored list.
                if (permissions == null || grantResults == null) {
                    callback.onGranted(Arrays.asList(ResultSplitRequest.this.permissions));
                } else {
                    List<String> grantedPermissions = new ArrayList<String>();
                    List<String> deniedPermissions = new ArrayList<String>();
                    // Walks the system arrays in their own order, and any result other than
                    // granted counts as denied. Example: [A, B] with [0, -1] gives onResult(denied
                    // [B], granted [A]).
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedPermissions.add(permission);
                        } else {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        callback.onGranted(grantedPermissions);
                    } else {
                        callback.onResult(deniedPermissions, grantedPermissions);
                    }
                }
            }
        });
    }
}
