/*
 * Runs a repeating commit loop on the shared worker looper using two message kinds. A start
 * message checks the conditions, commits, then reschedules itself; a restart message turns the
 * loop back on after a pause. Subclasses supply doCommit and choose when to call startLoop, and
 * they may pause the loop from inside doCommit with delayLoop. The volatile mLoopEnable flag links
 * these parts: a start message reschedules only while the flag is true, so clearing it during a
 * commit stops the loop until the restart message arrives.
 */
package com.pelvivia.internal.commiter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.WorkerHandler;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbNetworkUtils;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.concurrent.TimeUnit;

public abstract class AbsCommiter {

    private static final int MSG_LOOP_START = 101;
    private static final int MSG_LOOP_RESTART_DELAY = 102;
    private static final long MINEST_LOOP_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private final IClientImpl mClient;
    private volatile boolean mLoopEnable;
    protected long mLoopIntervalMills;

    private final Handler mLoopHandler = new Handler(WorkerHandler.getWorkerLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOOP_START:
                    try {
                        checkAndCommit();
                        if (mLoopEnable) {
                            continueLoop();
                        }
                    } catch (Throwable e) {
                        finishLoop();
                        getLogger().e(e, "commit in loop error", e.getMessage());
                    }
                    break;
                case MSG_LOOP_RESTART_DELAY:
                    // Re-enables the loop that delayLoop paused and runs a commit at once, after
                    // which the normal interval applies again.
                    mLoopEnable = true;
                    mLoopHandler.sendEmptyMessage(MSG_LOOP_START);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public AbsCommiter(IClientImpl client) {
        mClient = client;
    }

    protected abstract void doCommit();

    public abstract void startLoopCommit();

    protected abstract String getLogTag();

    protected void checkAndCommit() {
        getLogger().d("checkAndCommit");
        if (ifCommitCondtionReady()) {
            try {
                doCommit();
            } catch (Throwable e) {
                getLogger().e(e, "doCommit error");
            }
        }
    }

    /**
     * 在handler thread中 持续死循环
     */
    protected void continueLoop() {
        getLogger().d("continueLoop");
        // Removing any pending start first keeps at most one scheduled start, so repeated calls do
        // not multiply commits.
        mLoopHandler.removeMessages(MSG_LOOP_START);
        mLoopHandler.sendEmptyMessageDelayed(MSG_LOOP_START, mLoopIntervalMills);
    }

    /**
     * 在handler thread中 结束死循环
     */
    protected void finishLoop() {
        getLogger().d("finishLoop");
        mLoopEnable = false;
        mLoopHandler.removeMessages(MSG_LOOP_START);
    }

    protected void startLoop(TimeUnit timeUnit, int period) {
        getLogger().d("startLoop");
        if (null != timeUnit && period > 0) {
            // Intervals are raised to at least 10 seconds: 5 seconds becomes 10000 ms and 30
            // seconds stays 30000 ms. A null unit or a period of zero or less leaves the loop
            // unchanged.
            long intervalMills = Math.max(MINEST_LOOP_INTERVAL_MILLIS, timeUnit.toMillis(period));
            mLoopEnable = true;
            mLoopIntervalMills = intervalMills;
            mLoopHandler.removeMessages(MSG_LOOP_START);
            mLoopHandler.sendEmptyMessage(MSG_LOOP_START);
        }
    }

    protected void delayLoop(TimeUnit timeUnit, long delay) {
        getLogger().d("delayLoop");
        // Clearing the flag stops a commit that is running right now from rescheduling itself, so
        // the next commit comes only from the restart message after the delay.
        mLoopEnable = false;
        mLoopHandler.removeMessages(MSG_LOOP_START);
        mLoopHandler.sendEmptyMessageDelayed(MSG_LOOP_RESTART_DELAY, timeUnit.toMillis(delay));
    }

    protected WlbLogger getLogger() {
        return WlbLogger.t(getLogTag());
    }

    protected IClientImpl getClientHandler() {
        return mClient;
    }

    protected Context getContext() {
        return mClient.getContext();
    }

    protected IPrefAccessor getPrefAccessor() {
        return getClientHandler().getProjectPrefAccessor();
    }

    protected boolean ifCommitCondtionReady() {
        boolean ready = false;
        // A commit runs only when the global commit switch is on and the network is connected;
        // otherwise nothing is sent, and the loop checks again at its next tick.
        if (!WlbConfigure.isCommitSwitchEnable()) {
            if (WlbLogger.isDebugEnable()) {
                getLogger().d("commit switch is off");
            }
        } else if (!WlbNetworkUtils.isNetworkConnected(getContext())) {
            getLogger().d("network is not connected");
        } else {
            ready = true;
        }
        return ready;
    }

    /**
     * 立即启动一次上报
     */
    public void triggerNow() {
        getLogger().d("triggerNow");
        // A trigger is ignored while the loop is stopped or paused by delayLoop, so it cannot cut
        // a retry delay short. Sending the message at the front of the queue runs the commit
        // before other queued worker messages.
        if (mLoopEnable) {
            mLoopHandler.removeMessages(MSG_LOOP_START);
            Message msg = Message.obtain();
            msg.what = MSG_LOOP_START;
            mLoopHandler.sendMessageAtFrontOfQueue(msg);
        }
    }
}
