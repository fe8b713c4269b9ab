/*
 * Wraps PackageManager to list installed packages, optionally filtered to system or non-system
 * apps, and to look up one package's system status and version name. The list path fetches every
 * package with flags 0. It returns that list directly for the all-apps type, and otherwise copies
 * matching entries into a new list using isSystemApp or isThirdApp. Failures give an empty list,
 * false or an empty string.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WlbPMUtils {
    private static final int TYPE_ALL_APP = 1;

    private static final int TYPE_SYSTEM_APP = 2;

    private static final int TYPE_THIRD_APP = 3;

    public static List<PackageInfo> getAllPackages(Context context) {
        return getInstalledPackages(context, TYPE_ALL_APP);
    }

    private static List<PackageInfo> getInstalledPackages(Context context, int appType) {
        List<PackageInfo> result = Collections.emptyList();

        if (context == null) {
            return result;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // On any exception the result stays the empty list, so the filter loop below also
            // yields an empty list.
            result = pm.getInstalledPackages(0);
        } catch (Exception ignored) {
        }

        if (appType == TYPE_ALL_APP) {
            return result;
        }


        List<PackageInfo> newLst = new LinkedList<PackageInfo>();

        int size = result.size();
        PackageInfo packageInfo;
        ApplicationInfo appInfo;
        for (int i = 0; i < size; i++) {
            packageInfo = result.get(i);
            appInfo = packageInfo.applicationInfo;

            // A package is copied only when it passes the check for the requested type. Any other
            // type value adds nothing.
            if (appType == TYPE_SYSTEM_APP && isSystemApp(appInfo)) {
                newLst.add(packageInfo);
            } else if (appType == TYPE_THIRD_APP && isThirdApp(appInfo)) {
                newLst.add(packageInfo);
            }
        }
        return newLst;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        boolean result = false;

        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();

            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(packageName, 0);
                result = isSystemApp(info);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package prints a stack trace and leaves the result false.
                e.printStackTrace();
            }
        }

        return result;
    }

    public static List<PackageInfo> getInstalledThirdPackages(Context context) {
        return getInstalledPackages(context, TYPE_THIRD_APP);
    }

    public static String getPkgVersionName(Context ctx, String packageName) {
        String versionName = "";
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            return versionName;
        }

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Throwable ignored) {
        }

        return versionName;
    }

    public static boolean isSystemApp(ApplicationInfo appInfo) {
        boolean result = false;
        if (appInfo != null) {
            // Either flag marks the app as system, so a system app with an installed update still
            // counts as system.
            result = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
        return result;
    }

    public static boolean isThirdApp(ApplicationInfo appInfo) {
        boolean result = false;
        // Third-party means not a system app and not under any of the listed package prefixes. A
        // null appInfo gives false.
        if (appInfo != null && !isSystemApp(appInfo)) {
            String packageName = appInfo.packageName;
            // vendor-prefixed packages are not counted as third-party apps
            if (!packageName.startsWith("com.huawei") && !packageName.startsWith("com.vivo")
                    && !packageName.startsWith("com.oppo") && !packageName.startsWith("com.miui")
                    && !packageName.startsWith("com.gionee")) {
                result = true;
            }
        }
        return result;
    }
}
