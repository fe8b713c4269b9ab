/*
 * Wraps a ViewClickListener and forwards only clicks that are spaced out in time; if the wrapped
 * listener is null, every click is dropped.
 */
package com.zensanor.permissionlibrary.listener;

import android.view.View;

/**
 * Click listener that ignores clicks arriving within {@link #MIN_CLICK_INTERVAL} ms of the last accepted one.
 */
public class FragmentClickListener implements View.OnClickListener{
    public static final int MIN_CLICK_INTERVAL=800;
    private long lastClickTime=0;
    private ViewClickListener listener=null;

    public FragmentClickListener(ViewClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict: with the last accepted click at 1000 ms, a click at 1800 is
        // dropped and one at 1801 passes; dropped clicks leave lastClickTime unchanged.
        if ((currentTime - lastClickTime)> MIN_CLICK_INTERVAL) {
            lastClickTime = currentTime;
            if (listener != null) {
                listener.onViewClick(v);
            }

        }

    }
}
