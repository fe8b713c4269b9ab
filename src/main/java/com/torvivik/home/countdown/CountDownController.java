/*
 * Wraps a CountDownTicker so a countdown can be configured and restarted. The setters store
 * settings, start builds a fresh ticker from them, and restart also runs it. The listener is
 * handed to each new ticker, and release detaches it from both.
 */
package com.torvivik.home.countdown;

import com.torvivik.home.countdown.listener.CountdownListener;

/**
 * 使用倒计时能快速有效的更新显示文案等
 */
public class CountDownController {

    private static final long DEFAULT_INTERVAL = 1000;

    private long millisInFuture = 0;

    private long countDownInterval = DEFAULT_INTERVAL;

    private CountDownTicker ticker;

    private CountdownListener listener;

    /**
     * Forwards the timer callbacks to whichever listener is set, and drops them while it is null.
     */
    public static class CountDownTicker extends CountDownTimerBase {

        private CountdownListener listener;

        public CountDownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listener != null) {
                listener.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        public void setListener(CountdownListener l) {
            listener = l;
        }
    }

    /**
     * 设置倒计时的毫秒数
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    /**
     * 设置倒计时的间隔时间
     */
    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Cancels any earlier ticker so two never deliver ticks to the same listener.
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }

        if (countDownInterval <= 0) {
            // A non-positive interval becomes larger than the duration, so the check below reports
            // onFinish at once.
            countDownInterval = millisInFuture + DEFAULT_INTERVAL;
        }

        // A countdown no longer than one interval finishes synchronously without a ticker; e.g.
        // 800 ms with a 1000 ms interval.
        if (millisInFuture <= countDownInterval) {
            if (listener != null) {
                listener.onFinish();
            }
        } else {
            // The ticker is created but not started; only restart starts it.
            ticker = new CountDownTicker(millisInFuture, countDownInterval);
            ticker.setListener(listener);
        }
    }

    public void restart() {
        start();
        if (ticker != null) {
            ticker.start();
        }
    }

    public void release() {
        if (ticker != null) {
            ticker.cancel();
            ticker.setListener(null);
            ticker = null;
        }
        if (listener != null) {
            // After release, setListener must be called again before callbacks reach anyone.
            listener = null;
        }
    }
}
