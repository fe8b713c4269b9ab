/*
 * Records request starts, hands the UI launch to the strategy, then ignores the system arrays and
 * reruns the strategy's full pre-check to decide the outcome. Request tracking logs that recheck's
 * granted list as successes and its denied list as failures.
 */
package com.galdetix.epermission.checker;

import android.app.Activity;

import com.galdetix.epermission.base.ListPermissionRequest;
import com.galdetix.epermission.callback.ListPermissionCallback;
import com.galdetix.epermission.rom.MainThreadExecutor;
import com.galdetix.epermission.rom.PermissionTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过策略拉起权限请求界面，并在结果返回后重新校验全部权限
 */
public class SinglePermissionRequest extends ListPermissionRequest<MultiPermissionRequest> {
    public SinglePermissionRequest(MultiPermissionRequest strategy) {
        super(strategy);
    }

    @Override
    public void request() {
        // Needs a context and a list; the outer callback can take over through
        // handleCustomRequest, which gets the full list, and then start is not called.
        if (context == null || permissions == null) {
            return;
        }
        // 回调权限允许请求状态
        if (callback != null && callback.handleCustomRequest(context, Arrays.asList(permissions), this)) {
            return;
        }
        start();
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
    @Override
    public void launchRequest(Activity activity) {
        PermissionTracker.logRequestRuntimeStarts(context, Arrays.asList(permissions));
        // Request code 1 goes to the strategy, which passes it on to PermissionUiLauncher.
        strategy.launchPermissionUi(activity, 1);
    }

    @Override
    public void onPermissionsResult(String[] permissions, int[] results) {
        // 系统返回结果后，重新校验全部权限的状态
        strategy.requestPermission(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                // The granted list comes from a fresh check, so it also holds permissions granted
                // before this request, and they are logged as request successes too.
                PermissionTracker.logRequestRuntimeSuccesses(context, grantedPermissions);
                if (callback != null) {
                    callback.onGranted(grantedPermissions);
                }
            }

            @Override
            public void onResult(List<String> deniedPermissions, List<String> grantedPermissions) {
                PermissionTracker.logRequestRuntimeSuccesses(context, grantedPermissions);
                PermissionTracker.logRequestRuntimeFailures(context, deniedPermissions);
                if (callback != null) {
                    callback.onResult(deniedPermissions, grantedPermissions);
                }
            }
        });
    }
}
