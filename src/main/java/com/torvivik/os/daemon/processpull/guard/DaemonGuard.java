/*
 * Runs only for the pushservice process name and keeps restart bookkeeping in shared preferences:
 * each entry bumps a counter, and repeated entries within one minute flag the daemon as crashed.
 * checkDaemon gates on stored flags and a stored version, runDaemonCheck increments the count
 * before checkCrashWindow reads it, and resetDaemonState clears every key the other methods here
 * write. getCurrentProcessName yields the kind of name checkDaemon compares against.
 */
package com.torvivik.os.daemon.processpull.guard;

import android.app.ActivityManager;
import android.content.Context;

import com.torvivik.common.SharedPrefs;

import java.util.List;

public class DaemonGuard {
    public static final String TAG = DaemonGuard.class.getSimpleName();

    public static void checkDaemon(String processName) {
        if("com.torvivik:pushservice".equals(processName)) {
            //是否进程挂掉，可以后台守护
            boolean hasCrash = SharedPrefs.getBoolean("daemonprocesscrash", false);
            //守护进程上一次能否拉起主进程
            boolean needRepeatStart = SharedPrefs.getBoolean("daemonrepeatopen", false);
            // Skips all bookkeeping once a crash is flagged, unless a repeat start is also
            // flagged.
            if (!hasCrash || needRepeatStart) {
                int curVersion = SharedPrefs.getInt("daemonversion", 0);
                // A missing version (0) is stored as 149 without a reset; any other stored value
                // besides 149 clears the state first.
                if (curVersion == 0) {
                    SharedPrefs.put("daemonversion", 149);
                    runDaemonCheck();
                } else if(curVersion == 149) {
                    runDaemonCheck();
                } else {
                    //版本变化时重置守护状态
                    resetDaemonState();
                    SharedPrefs.put("daemonversion", 149);
                    runDaemonCheck();
                }
            }
        }
    }

    private static void runDaemonCheck() {
        incrementDaemonCount();
        checkCrashWindow();
    }

    private static void checkCrashWindow() {
        long lastDaemonTime = SharedPrefs.getLong("daemontime", 0);
        if(lastDaemonTime == 0) {
          SharedPrefs.put("daemontime", System.currentTimeMillis());
        } else {
            Long daemonTimeDelta = System.currentTimeMillis() - lastDaemonTime;
            int daemonCount = SharedPrefs.getInt("daemoncount", 0);
            // Trace: the first entry stores count 1 and the time; a second entry within 60 s
            // stores count 2, the local pre-increment makes it 3 > 2, so the crash branch runs. A
            // delta of exactly 60000 ms matches neither branch.
            if (daemonTimeDelta < 60 * 1000 && (++daemonCount > 2)) {
                //从一分钟前进入守护流程，并尝试拉起主进程三次以上，则认为主进程未复活
                boolean isRepeatStart = SharedPrefs.getBoolean("daemonrepeatopen", false);
                if (!isRepeatStart) {
                    //上次主进程未复活，并且此次未尝试复活，则尝试唤醒
                    //保存时间和尝试复活主服务
                    SharedPrefs.put("firstprocesscrash", System.currentTimeMillis());
                    SharedPrefs.put("daemonprocesscrash", true);
                } else {
                    //上次主进程未复活，并且此次尝试复活，则不继续执行
                    SharedPrefs.put("daemonisopen", false);
                }
            } else if(daemonTimeDelta > 60 * 1000) {
                //距离上一次守护超过一分钟，重置时间和计数
                SharedPrefs.put("daemontime", 0L);
                SharedPrefs.put("daemoncount", 0);
            }


        }
    }

    public static void resetDaemonState() {
        SharedPrefs.put("daemontime", 0L);
        SharedPrefs.put("daemoncount", 0);
        SharedPrefs.put("daemonprocesscrash", false);
        SharedPrefs.put("daemonisopen", true);
        SharedPrefs.put("daemonrepeatopen", false);
        SharedPrefs.put("firstprocesscrash", 0L);
    }

    private static void incrementDaemonCount() {
        int currentCount = SharedPrefs.getInt("daemoncount", 0);
        if (currentCount == 0) {
            SharedPrefs.put("daemoncount", 1);
        } else {
            currentCount += 1;
            SharedPrefs.put("daemoncount", currentCount);
        }
    }

    public static String getCurrentProcessName(Context context) {
        if (context == null) return null;

        // Matches this process's pid against the running app processes; returns null for a null
        // context or when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

}
