/*
 * Looks up any installed package by name and returns its version fields as strings. A lookup that
 * throws, such as one for an absent package, gives an empty string instead of an exception.
 */
package com.sdk.statistic2345.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageInfoUtil {

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** "" when the package is unknown. */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** "" when the package is unknown. */
    public static String getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // versionCode becomes its decimal text; for example, 42 gives "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }
}
