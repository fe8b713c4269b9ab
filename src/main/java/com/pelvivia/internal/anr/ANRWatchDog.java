/*
 * A daemon thread, started at most once per process, schedules a check on the main looper, sleeps
 * one interval, and reads the check's state. When the state is OVERDUE it asks ANRTrace to trace
 * once. It then polls every interval until the state is COMPLETED before scheduling the next
 * check, so one stall leads to one trace.
 */
package com.pelvivia.internal.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Probes the main looper every 5 s. A probe still unanswered after 5 s may be an ANR, which
 * ANRTrace confirms with the system and reports; the next check waits until the main looper answers
 * again.
 */
public class ANRWatchDog extends Thread {

    private static final long CHECK_INTERVAL_MILLIS = 5000;

    private static ANRWatchDog sWatchDog;

    private final Context mContext;
    private final HandlerChecker mChecker;

    private ANRWatchDog(Context context) {
        super("wlb-anr-watchdog");
        setDaemon(true);
        mContext = context.getApplicationContext();
        mChecker = new HandlerChecker(new Handler(Looper.getMainLooper()), "main", CHECK_INTERVAL_MILLIS);
        mChecker.resoreWaitTime();
    }

    /**
     * The synchronized null check stops a second call from starting another thread. Only the first
     * caller's context is kept, as its application context.
     */
    public static synchronized void start(Context context) {
        if (sWatchDog == null) {
            sWatchDog = new ANRWatchDog(context);
            sWatchDog.start();
        }
    }

    @Override
    public void run() {
        // An interrupt during any sleep ends the loop and so the thread. sWatchDog stays set, so
        // start will not create a new one.
        try {
            while (true) {
                mChecker.scheduleCheckLocked();
                Thread.sleep(CHECK_INTERVAL_MILLIS);
                if (mChecker.getCompletionStateLocked() == HandlerChecker.OVERDUE) {
                    ANRTrace.getInstance(mContext).startTrace();
                    // Waiting for COMPLETED instead of scheduling again keeps a long stall from
                    // calling startTrace on every interval.
                    while (mChecker.getCompletionStateLocked() != HandlerChecker.COMPLETED) {
                        Thread.sleep(CHECK_INTERVAL_MILLIS);
                    }
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
