/*
 * Looks up the running app's PackageInfo through the shared context on every call and turns a
 * failed lookup into neutral defaults instead of an exception.
 */
package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 当前应用的包信息
 */
public class PackageUtil {

    /**
     * Any exception during the lookup is printed and swallowed, giving null.
     */
    private static PackageInfo packageInfo() {
        try {
            Context context = CommonUtil.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo pi = packageInfo();
        return pi != null ? pi.versionCode : 0;
    }

    public static String getVersionName() {
        PackageInfo pi = packageInfo();
        // Empty rather than null, both when the lookup fails and when versionName is unset.
        return pi != null && pi.versionName != null ? pi.versionName : "";
    }

    public static String getPackageName(Context context) {
        // Uses the given context, not the shared one.
        return context == null ? "" : context.getPackageName();
    }
}
