package com.zendevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;

/** Drops taps that come too soon after the last one, and holds the screens' loading dialog. */
public class ClickThrottle {
    private static long lastClickTime;
    private static ProgressDialog loading;

    /** True (drop the tap) when the last accepted tap was less than interval ms ago. */
    public static boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClickTime && now - lastClickTime < interval;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static void showLoading(Context context, String message) {
        showLoading(context, message, false);
    }

    static void showLoading(Context context, String message, boolean cancelable) {
        dismissLoading();
        loading = new ProgressDialog(context);
        loading.setMessage(message);
        loading.setCancelable(cancelable);
        loading.show();
    }

    public static void dismissLoading() {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            loading = null;
        }
    }
}
