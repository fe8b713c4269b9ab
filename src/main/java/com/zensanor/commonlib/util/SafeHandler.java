/*
 * A Handler on the wrapped handler's looper that forwards each message to it and swallows any
 * exception thrown while dispatching.
 */
package com.zensanor.commonlib.util;

import android.os.Handler;
import android.os.Message;

/**
 * Wraps a Toast's internal handler so an exception thrown while the toast is shown or hidden
 * (for example a BadTokenException) is caught instead of crashing the app.
 */
public class SafeHandler extends Handler {
    private final Handler impl;

    public SafeHandler(Handler impl) {
        super(impl.getLooper());
        this.impl = impl;
    }

    /**
     * Catching in dispatchMessage also covers posted Runnables, which never reach handleMessage.
     * The exception is only printed.
     */
    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Calls the wrapped handler's handleMessage directly, so any Handler.Callback it was built
        // with is not consulted.
        impl.handleMessage(msg);
    }
}
