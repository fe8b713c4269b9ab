/*
 * Kills every running process named with the package name plus ":patch", found by scanning
 * getRunningAppProcesses. Android lets an app kill only processes under its own uid, so this
 * reaches the app's own patch process.
 */
package com.galdetix.magician.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The patch service's own process, ":patch".
 */
public class TinkerServiceInternals {

    public static void killTinkerPatchServiceProcess(Context context) {
        String serviceProcess = context.getPackageName() + ":patch";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // Without a process list, nothing is killed.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (serviceProcess.equals(info.processName)) {
                android.os.Process.killProcess(info.pid);
            }
        }
    }
}
