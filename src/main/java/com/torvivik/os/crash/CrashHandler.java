/*
 * Chains onto whichever default uncaught-exception handler was set when the instance was built, so
 * each crash first gets a dump of activities attached and then goes down the usual crash path.
 */
package com.torvivik.os.crash;

import android.annotation.SuppressLint;

import com.torvivik.util.ActivityUtils;

/**
 * 捕获App闪退错误，附加诊断信息后交给系统默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static int instanceCount = 0;

    public CrashHandler() {
        instanceCount ++;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void uncaughtException(Thread thread, Throwable ex) {
        if (defaultHandler != null) {
            String dump = ActivityUtils.dumpActivities();
            if (ex != null) {
                // The dump is attached as suppressed so the original trace stays primary; a null
                // exception is replaced by one holding only the dump.
                ex.addSuppressed(new Throwable(dump));
            } else {
                ex = new Throwable(dump);
            }
            //由系统默认的异常处理器处理该异常
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
