/*
 * Static entry points for the host app. The hot-patch version and meta-data queries answer only
 * while the process runs for a patch and HotPatchInfo reports loaded. The class also looks up
 * manifest meta-data and registers intent interceptors, which are held by the RuntimeEnv
 * singleton.
 */
package com.galdetix.magician.loader.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galdetix.magician.loader.hotplug.component.HotPatchInfo;
import com.galdetix.magician.loader.shareutil.IntentInterceptor;

public class MagicianCompat implements IProguard {

    /**
     * True when RuntimeEnv holds an intent whose patch state is 0. Each call also writes a debug
     * log line.
     */
    public static boolean isRunningForPatch() {
        boolean hasPatch = RuntimeEnv.getInstance().hasPatchIntent();
        MagicianLog.d("Magician.MagicianCompat", "isRunningForPatch : " + hasPatch);
        return hasPatch;
    }

    public static int getHotPatchVersionCode () {
        if (isRunningForPatch() && HotPatchInfo.loaded)
            return HotPatchInfo.getVersionCode();
        return -1;
    }

    public static String getHotPatchVersionName () {
        if (isRunningForPatch() && HotPatchInfo.loaded)
            return HotPatchInfo.getVersionName();
        return "";
    }

    /**
     * Reads patch meta-data with the type taken from def: a String, Integer or Boolean default
     * selects getString, getInt or getBoolean. It returns null, not def, when no patch is loaded,
     * when the key is absent, or when def is of another type or null; for example, def 5L gives
     * null.
     */
    public static <T> T getHotPatchMetaData (String key, T def) {
        if (isRunningForPatch() && HotPatchInfo.loaded) {
            Bundle bundle = HotPatchInfo.getMetaData();
            if (bundle != null && bundle.containsKey(key)) {
                if (def instanceof String)
                    return (T) bundle.getString(key, (String) def);
                else if (def instanceof Integer)
                    return (T) Integer.valueOf(bundle.getInt(key, (Integer) def));
                else if (def instanceof Boolean)
                    return (T) Boolean.valueOf(bundle.getBoolean(key, (Boolean) def));
            }
        }
        return null;
    }

    public static String getMetaData(Context context, String key) {
        try {
            // Reads this app's own manifest meta-data. It returns empty text when there is no
            // meta-data or the package lookup fails, and null when the key is missing from the
            // bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMagicianChannel(Context context) {
        return getMetaData(context, "MAGICIAN_APP_ID");
    }

    public static void registerIntentInterceptor(IntentInterceptor interceptor) {
        RuntimeEnv.getInstance().addIntentInterceptor(interceptor);
    }

    public static void unregisterIntentInterceptor(IntentInterceptor interceptor) {
        RuntimeEnv.getInstance().removeIntentInterceptor(interceptor);
    }
}
