/*
 * Wraps PackageManager lookups for this app and for other packages, turning lookup failures into a
 * fallback value (null, 0 or false) instead of an exception.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageUtils {
    /**
     * A null context gives null instead of throwing.
     */
    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /** The app's own version code, 0 when unknown. */
    public static int getVersionCode(Context context) {
        try {
            // versionCode is the integer code, not the version name. Any failure, including a null
            // context, ends as 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A package counts as installed when getPackageInfo finds it; a missing package throws and
     * gives false. On newer Android versions, package visibility rules can also hide installed
     * packages from this lookup.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The icon of an installed app, else null. */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Only a missing package is caught, so a null context still throws.
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The label of an installed app, else null. */
    public static CharSequence getAppLabel(Context context, String packageName) {
        // Only a missing package is caught; the label comes from the package's ApplicationInfo.
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
