/*
 * Checks and requests the draw-over-other-apps permission. checkPermission passes only when the
 * platform reports the permission and a translucent dialog with an overlay window type can
 * actually be shown, logging the start and the outcome through PermissionTracker. newRequest
 * builds and starts an OverlaySettingsRequest, which reports success at once when the check passes
 * and otherwise opens PermissionUi through the activity; once that UI returns, requestPermission
 * re-runs the check and calls onGranted or onDenied.
 */
package com.galdetix.epermission.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.galdetix.epermission.base.PermissionStrategy;
import com.galdetix.epermission.callback.PermissionCallback;
import com.galdetix.epermission.rom.DeviceEventLogger;
import com.galdetix.epermission.rom.PermissionTracker;

import java.lang.reflect.Method;

public class OverlayPermission extends PermissionStrategy {
    @Override
    public Object createRequest(PermissionCallback callback) {
        return newRequest(callback);
    }

    public OverlayPermission(Context context) {
        super(context);
    }

    @Override
    public boolean checkPermission() {
        PermissionTracker.logCheckWindowStart(context);
        // The dialog probe runs only when the platform check returns true, because &&
        // short-circuits.
        boolean hasPermission = hasOverlayPermission(context)
                && canShowDialogWindow(context);
        if (hasPermission) {
            PermissionTracker.logCheckWindowSuccess(context);
        } else {
            PermissionTracker.logCheckWindowFailed(context);
        }
        return hasPermission;
    }

    public OverlaySettingsRequest newRequest(PermissionCallback callback) {
        OverlaySettingsRequest request = new OverlaySettingsRequest(this);
        request.setCallback(callback);
        // request() starts the check-and-launch flow before the caller receives the object;
        // callback calls are posted to the main thread.
        request.request();
        return request;
    }

    @Override
    public void requestPermission(PermissionCallback callback) {
        // A null callback skips the check and its logging entirely.
        if (callback != null) {
            if (checkPermission()) {
                // An exception thrown from the callback's onGranted is turned into an onDenied
                // call on the same callback.
                try {
                    PermissionTracker.logRequestWindowSuccess(context);
                    callback.onGranted();
                } catch (Exception e) {
                    callback.onDenied();
                }
            } else {
                PermissionTracker.logRequestWindowFailed(context);
                callback.onDenied();
            }
        }
    }

    @Override
    public void launchPermissionUi(Activity activity, int requestCode) {
        PermissionUi.launch(activity, requestCode);
    }

    @SuppressLint("NewApi")
    private boolean hasOverlayPermission(Context context) {
        boolean result = true;
        // API 23 and later ask Settings directly; API 18 to 22 call AppOpsManager.checkOpNoThrow
        // by reflection; older versions, and any reflection failure, leave result as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> appOpsClass = AppOpsManager.class;
                Class[] paramTypes = new Class[3];
                paramTypes[0] = Integer.TYPE;
                paramTypes[1] = Integer.TYPE;
                paramTypes[2] = String.class;
                Method method = appOpsClass.getDeclaredMethod("checkOpNoThrow", paramTypes);
                Object[] args = new Object[3];
                // 24: OP_SYSTEM_ALERT_WINDOW
                args[0] = Integer.valueOf(24);
                // Outside an incoming Binder call this returns the process's own UID.
                args[1] = Integer.valueOf(Binder.getCallingUid());
                args[2] = context.getPackageName();
                int mode = ((Integer) method.invoke(appOpsManager, args)).intValue();
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Probes by showing a translucent dialog with one window type for API 26 and later and another
     * for earlier versions, then dismissing it; show() throwing means the window was refused,
     * which is logged. A null context returns false.
     */
    private boolean canShowDialogWindow(Context context) {
        if (context == null) {
            return false;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        int type ;
        if (Build.VERSION.SDK_INT >= 26) {
            type = 2038;
        } else {
            type = 2002;
        }

        dialog.getWindow().setType(type);
        boolean result = false;
        try {
            dialog.show();
            result = true;
        } catch (Exception e) {
            DeviceEventLogger.logCanDrawOverlaysFailed(context);
        } finally {
            // Dismisses only a dialog that actually came up, whether or not show() threw.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
        return result;
    }
}
