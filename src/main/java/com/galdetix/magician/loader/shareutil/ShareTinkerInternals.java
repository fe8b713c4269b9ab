/*
 * Caches the current process name and maps patch type codes to short strings. It also keeps two
 * values in a multi-process SharedPreferences file: whether patching is enabled, and the md5 of
 * the patch that failed. The readers accept a null context, but the writers need a real one.
 * Writes use commit, so the value is on disk before the call returns and other processes reading
 * the file see it.
 */
package com.galdetix.magician.loader.shareutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Process names and the switches the loader and the patch service share across processes.
 */
public class ShareTinkerInternals {
    private static final String SHARE_CONFIG = "magician_share_config";
    private static final String KEY_ENABLE = "magician_enable";
    private static final String KEY_FAILED_PATCH = "failed_patch_version";

    public static final int TYPE_DEX = 1;
    public static final int TYPE_LIBRARY = 2;

    /**
     * Set only once a lookup succeeds and then kept for the life of the process; a failed lookup
     * leaves it null, so the next call tries again.
     */
    private static String processName = null;

    public static boolean isNullOrNil(String value) {
        return value == null || value.length() <= 0;
    }

    public static String getTypeString(int type) {
        // Example: 1 gives "dex", 2 gives "lib", and any other code gives "unknown".
        switch (type) {
            case TYPE_DEX:
                return "dex";
            case TYPE_LIBRARY:
                return "lib";
            default:
                return "unknown";
        }
    }

    public static boolean isInMainProcess(Context context) {
        // When the name can't be found, "" never equals the package name, so this answers false.
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * The name of the calling process, "" when the system does not list it.
     */
    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null list, or any throwable from the lookup, falls through to "".
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        return processName;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    private static SharedPreferences shared(Context context) {
        // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it,
        // so the loader and the patch service see each other's writes.
        return context.getSharedPreferences(SHARE_CONFIG, Context.MODE_MULTI_PROCESS);
    }

    public static boolean isTinkerEnableWithSharedPreferences(Context context) {
        // Defaults to true, so patching stays on until false is stored. A null context reads as
        // off.
        return context != null && shared(context).getBoolean(KEY_ENABLE, true);
    }

    /**
     * Turns patching off for good on this device, after the loader failed to load a patch.
     */
    public static void setTinkerDisableWithSharedPreferences(Context context) {
        shared(context).edit().putBoolean(KEY_ENABLE, false).commit();
    }

    /**
     * The md5 of the patch that failed to install; the patch check refuses to download it again.
     */
    public static String getFailedPatchVersion(Context context) {
        return context == null ? null : shared(context).getString(KEY_FAILED_PATCH, null);
    }

    public static void setFailedPatchVersion(Context context, String md5) {
        // Under SharedPreferences rules, putting a null string removes the key, which clears the
        // failed version.
        shared(context).edit().putString(KEY_FAILED_PATCH, md5).commit();
    }
}
