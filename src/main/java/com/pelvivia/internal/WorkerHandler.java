/*
 * Lazily starts one HandlerThread and keeps a Handler on its looper. post queues work onto that
 * thread and getWorkerLooper exposes the same looper, so everything posted runs in order, one task
 * at a time.
 */
package com.pelvivia.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's one background thread: commits, recording and reports run on it one at a time.
 */
public class WorkerHandler {

    /**
     * Created on first use under the class lock and never replaced, so one thread serves the whole
     * process.
     */
    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("wlb-worker");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static Looper getWorkerLooper() {
        return getHandler().getLooper();
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
