/*
 * Drives a countdown with Handler messages, calling onTick about once per interval with the time
 * left and onFinish once the stop time on the elapsedRealtime clock has passed. start, pause,
 * resume and cancel change the cancelled and paused flags and the pending tick message while
 * holding the object's monitor, which handleMessage also takes, so a tick does not run while those
 * calls are changing state.
 */
package com.torvivik.home.countdown;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时的代理
 *
 */
public abstract class CountDownTimerBase {

    private static final int MSG_TICK = 1;

    private final long millisInFuture;

    private final long countDownInterval;

    // 下次倒计时结束时间
    private long stopTimeInFuture;

    private boolean cancelled = false;

    private boolean paused = false;

    private long millisLeft;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimerBase.this) {
                // 已经停止或者暂停倒计时了
                if (cancelled || paused) {
                    return;
                }

                final long millisLeft = stopTimeInFuture
                        - SystemClock.elapsedRealtime();

                // 倒计时已经结束
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }

                // The time spent in onTick is measured so it can be taken off the next delay.
                long lastTickStart = SystemClock.elapsedRealtime();
                // 一个单位时间的结束
                onTick(millisLeft);

                // 下一次的单位时间
                long delay = lastTickStart + countDownInterval
                        - SystemClock.elapsedRealtime();

                // 一个单位时间成功结束了
                // 但是处理单位时间的结束时间太长了，就跳过几个单位时间
                while (delay < 0) {
                    // Whole intervals are skipped rather than delivering late ticks back to back;
                    // e.g. interval 1000 and onTick taking 2300 ms gives -1300, then -300, then a
                    // delay of 700.
                    delay += countDownInterval;
                }

                sendMessageDelayed(obtainMessage(MSG_TICK), delay);
            }
        }
    };

    public CountDownTimerBase(long millisInFuture, long countDownInterval) {
        // 间隔大于一秒时多计 15 毫秒
        this.millisInFuture = countDownInterval > 1000 ? millisInFuture + 15
                : millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    private synchronized CountDownTimerBase startTimer(long newMillisInFuture) {
        cancelled = false;
        paused = false;
        // A non-positive duration calls onFinish directly on the calling thread without sending a
        // message.
        if (newMillisInFuture <= 0) {
            onFinish();
            return this;
        }

        stopTimeInFuture = SystemClock.elapsedRealtime() + newMillisInFuture;
        // The first tick is sent without delay, so onTick fires at once with almost the full
        // duration.
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }

    public final synchronized void start() {
        startTimer(millisInFuture);
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    public final synchronized void pause() {
        if (cancelled) {
            return;
        }
        paused = true;
        // Stores the remaining time so resume can compute a new stop time from it.
        millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        handler.removeMessages(MSG_TICK);
    }

    public final synchronized void resume() {
        if (cancelled || !paused) {
            return;
        }

        paused = false;
        startTimer(millisLeft);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
