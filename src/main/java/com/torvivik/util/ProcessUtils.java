/*
 * Answers questions about running services, processes and the front task by scanning the lists
 * ActivityManager returns. getProcessName is the shared lookup from a pid to a process name, and
 * isMainProcess and getCurrentProcessName call it with the caller's own pid. Most methods return
 * false or an empty string on a null context or an exception, after printing the stack trace.
 */
package com.torvivik.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 进程工具类
 *
 */
public class ProcessUtils {

    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        // A null or empty name or a null context returns false without querying the system.
        if (TextUtils.isEmpty(serviceName) || context == null) {
            return isRunning;
        }
        ActivityManager mgm;
        try {
            mgm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mgm == null) {
                return isRunning;
            }
            // Only the first 200 running services are checked, and the match is on the exact class
            // name, not the package.
            List<ActivityManager.RunningServiceInfo> userList = mgm.getRunningServices(200);
            if (userList != null && userList.size() > 0) {
                for (int i = 0; i < userList.size(); i++) {
                    if (serviceName.equals(userList.get(i).service.getClassName())) {
                        isRunning = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRunning;
    }

    public static boolean isMainProcess(Context context) {
        boolean ret = false;
        if (context == null) {
            return ret;
        }
        try {
            String processName = getProcessName(context, android.os.Process.myPid());
            // An app's default process carries its package name, so equality marks the main
            // process; a process named like the package plus :remote does not match.
            if (context.getPackageName().equals(processName)) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressWarnings("deprecation")
    public static String getCurrentProcessName(Context context) {
        String result = "";
        try {
            if (context == null) {
                return result;
            }
            result = getProcessName(context, android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getProcessName(Context context, int pid) {
        String processName = "";
        if (context == null) {
            return processName;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> processList = am != null ? am.getRunningAppProcesses() : null;
            if (processList == null) {
                return processName;
            }
            // Stops at the first entry with the given pid; if none matches, the empty string is
            // returned.
            for (RunningAppProcessInfo info : processList) {
                if (info != null && info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static boolean isAppOnTop(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only SecurityException is caught here, so other failures, such as an empty task
            // list, reach the caller.
            List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
            String topActivity = tasksInfo.get(0).topActivity.getPackageName();
            String packageName = context.getPackageName();
            if (topActivity.equals(packageName)) {
                return true;
            } else {
                return false;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }
}
