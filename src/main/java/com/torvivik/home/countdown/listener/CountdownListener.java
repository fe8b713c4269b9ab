/*
 * Callback contract receiving remaining milliseconds on each tick, then completion.
 */
package com.torvivik.home.countdown.listener;

public interface CountdownListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
