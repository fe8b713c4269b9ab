/*
 * Static entry points that build the permission helpers, plus two switches that set process-wide
 * static flags read by EPermissionLog and PermissionTracker. requestGroups and request both end in
 * a MultiPermissionRequest built from a flat array of permission names; the settings, notification
 * and notification-listener helpers are simply constructed around the given context.
 */
package com.galdetix.epermission;

import android.content.Context;

import com.galdetix.epermission.checker.MultiPermissionRequest;
import com.galdetix.epermission.overlay.OverlayPermission;
import com.galdetix.epermission.rom.EPermissionLog;
import com.galdetix.epermission.rom.PermissionTracker;
import com.galdetix.epermission.settings.NotificationListenerPermission;
import com.galdetix.epermission.settings.NotificationPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过静态函数创建权限相关的帮助类实例
 */

public class PermissionManager {

    /**
     * 申请多个权限组
     * <br>如申请媒体权限:  requestGroups(mActivity, Permissions.PermissionGroups.STORAGE_GROUP)
     *
     * @param context      上下文context对象
     * @param permissions  权限组
     */
    public static MultiPermissionRequest requestGroups(Context context, String[]... permissions) {
        // Groups are concatenated in argument order with duplicates kept; for example
        // LOCATION_GROUP then CAMERA_GROUP gives ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
        // CAMERA. With no groups the result is an empty array.
        List<String> temp = new ArrayList<String>();

        // A null group element makes Arrays.asList throw a NullPointerException here.
        for (String[] permission : permissions) {
            temp.addAll(Arrays.asList(permission));
        }
        String[] result = temp.toArray(new String[0]);

        return new MultiPermissionRequest(context, result);
    }

    /**
     * 申请单个权限或多个权限
     * <br>如申请权限:  request(mActivity, Permissions.READ_PHONE_STATE)
     *                   request(mActivity, Permissions.READ_PHONE_STATE,Permissions.ACCESS_COARSE_LOCATION)
     *
     * @param context      上下文context对象
     * @param permissions  权限
     */
    public static MultiPermissionRequest request(Context context, String... permissions) {
        // The varargs array goes to the request as it is, without the flattening step.
        return new MultiPermissionRequest(context, permissions);
    }

    /**
     * 获取可用于引导用户打开特殊权限的Helper类实例
     */
    public static OverlayPermission createSettingsHelper(Context context) {
        return new OverlayPermission(context);
    }

    /**
     * 获取可用于检查通知权限和打开通知权限管理界面的帮助类实例
     */
    public static NotificationPermission createCheckHelper(Context context) {
        return new NotificationPermission(context);
    }

    /**
     * 获取可用于引导用户打开通知使用权的帮助类实例
     */
    public static NotificationListenerPermission createDialogHelper(Context context) {
        return new NotificationListenerPermission(context);
    }

    /**
     * 设置是否打印日志
     */
    public static void setLoggingEnabled(boolean enabled) {
        // A static flag, so the setting applies to every later log call in the process.
        EPermissionLog.enabled = enabled;
    }

    /**
     * 设置权限控制是否开启
     */
    public static void setConfigEnabled(boolean enabled) {
        // Also static and process-wide, read by PermissionTracker.
        PermissionTracker.enabled = enabled;
    }

}
