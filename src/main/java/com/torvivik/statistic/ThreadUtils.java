/*
 * Static helpers that hand a Runnable to one of three places: a shared pool of eight threads, a
 * new thread per call, or the Android main thread. Main-thread work goes through mainExecutor,
 * which ignores a null task.
 */
package com.torvivik.statistic;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    static ExecutorService threadPool = null;
    public final static Executor mainExecutor = new MainThreadExecutor();
    public final static Timer timer = new Timer();

    private static class MainThreadExecutor implements Executor {
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable command) {
            if (command == null) {
                return;
            }
            // Already on the main looper, the task runs inline before execute returns; from any
            // other thread it is queued on the main Handler and runs later.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                command.run();
            } else {
                mainHandler.post(command);
            }
        }

    }

    public static void executeOnPool(Runnable runnable) {
        // The pool is built on the first call and reused by every later one.
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(8);
        }
        threadPool.execute(runnable);
    }

    public static void executeOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void executeOnMainThread(Runnable runnable) {
        mainExecutor.execute(runnable);
    }

}
