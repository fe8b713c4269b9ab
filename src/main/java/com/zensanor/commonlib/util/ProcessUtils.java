/*
 * Looks up a process name by matching a pid against the ActivityManager's list of running app
 * processes, and uses that to tell whether the caller runs in the main process.
 * getCurrentProcessName passes the current pid to getProcessName, and isMainProcess compares the
 * result with the package name. Each method catches exceptions and falls back to an empty string
 * or false instead of throwing.
 */
package com.zensanor.commonlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

/**
 * processUtils
 */
public class ProcessUtils {

    /**
     * 获得当前进程的名字
     */
    public static String getCurrentProcessName(Context context) {
        String currentProcessName = "";
        try {
            if (context != null) {
                // myPid is the calling process, so its own name is what gets looked up.
                int id = android.os.Process.myPid();
                currentProcessName = getProcessName(context, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    /**
     * 获得进程名
     */
    public static String getProcessName(Context context, int id) {
        String processName = "";
        try {
            if (context == null) {
                return processName;
            }
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List runningAppList = am.getRunningAppProcesses();
            // A null or empty list ends the lookup with the empty name.
            if (runningAppList == null || runningAppList.size() == 0) {
                return processName;
            }
            Iterator processList = runningAppList.iterator();
            while (processList.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = ((ActivityManager.RunningAppProcessInfo) processList.next());

                if (processInfo != null) {
                    // The first entry with a matching pid wins; if none matches, the loop ends and
                    // the empty string is returned.
                    if (processInfo.pid == id) {
                        processName = processInfo.processName;
                        return processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 判断是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        boolean result = false;
        try {
            if (context != null) {
                // By default the main process is named after the package, so equal names mean
                // main; an empty name from a failed lookup gives false.
                result = TextUtils.equals(context.getPackageName(), getCurrentProcessName(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
