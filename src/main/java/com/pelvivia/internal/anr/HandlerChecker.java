/*
 * Measures whether a Handler's looper thread responds, by posting itself to the front of the queue
 * and timing how long it takes to run. scheduleCheckLocked starts a check only after the previous
 * one has run. getCompletionStateLocked reports completed, waiting or overdue against mWaitMax,
 * and run resets the wait to its original value.
 */
package com.pelvivia.internal.anr;

import android.os.Handler;
import android.os.SystemClock;

import com.pelvivia.util.WlbLogger;

public class HandlerChecker implements Runnable {
    private static final String TAG = "ANR-HandlerChecker";
    private final Handler mHandler;
    private final String mName;
    private final long originWaitMax;
    private long mWaitMax;
    private boolean mCompleted;
    private long mStartTime;

    static final int COMPLETED = 0;
    static final int WAITING = 1;
    static final int OVERDUE = 3;

    HandlerChecker(Handler handler, String name, long waitMax) {
        mHandler = handler;
        mName = name;
        originWaitMax = waitMax;
        mCompleted = true;
    }

    public int getCompletionStateLocked(){
        if(mCompleted) {
            return COMPLETED;
        } else {
            long currentTime = SystemClock.uptimeMillis();
            long startTime = mStartTime;
            int i = COMPLETED;
            // Elapsed uptime is compared with the current wait. For example, a start at 1,000 ms,
            // a current time of 5,500 ms and a wait of 5,000 ms give 4,500 ms elapsed, so the
            // result is WAITING.
            if(currentTime - startTime < mWaitMax) {
                i = WAITING;
            } else {
                i = OVERDUE;
            }
            return i;
        }
    }

    public String getName() {
        return mName;
    }

    public Thread getThread() {
        return mHandler.getLooper().getThread();
    }
    public void resoreWaitTime() {
        mWaitMax = originWaitMax;
    }
    @Override
    public void run() {
        mCompleted = true;
        resoreWaitTime();
    }

    public void scheduleCheckLocked() {
        if (!mCompleted) {
            WlbLogger.t(TAG).d("handler not completed so wait..");
        } else {
            mCompleted = false;
            mStartTime = SystemClock.uptimeMillis();
            // Posting to the front of the queue skips pending messages, so a delay here reflects
            // the thread being blocked rather than a long queue.
            mHandler.postAtFrontOfQueue(this);
        }
    }

    public void setmWaitMax(long wait) {
        this.mWaitMax = wait;
    }
}
