/*
 * Keeps process-wide static state for the screens. One part is the time of the last accepted tap,
 * together with a marker message on the main thread. The other is the single loading dialog shown
 * at a time. isFastClick belongs at the top of click handlers on the main thread, and
 * LoadingRequestCallback pairs showLoading with dismissLoading around each request.
 */
package com.zendevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Drops taps that come too soon after the last one, and holds the screens' loading dialog. */
public class ClickThrottle {
    private static long lastClickTime;
    private static Handler tapMarker;
    private static ProgressDialog loading;

    /**
     * True (drop the tap) when the last accepted tap was less than interval ms ago. A check made
     * again while the accepted tap is handled (its marker, first on the main queue, not yet taken)
     * belongs to that tap and passes.
     */
    public static boolean isFastClick(long interval) {
        if (tapMarker != null && tapMarker.getLooper() == Looper.getMainLooper() && tapMarker.hasMessages(0)) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        // Example with interval 500: a tap at t=1000 is accepted and stored. A tap at t=1300 gives
        // 300, which is less than 500, so it is dropped. A tap at t=1600 gives 600 and is
        // accepted, which moves lastClickTime to 1600.
        boolean fast = now >= lastClickTime && now - lastClickTime < interval;
        if (!fast) {
            lastClickTime = now;
            tapMarker = new Handler(Looper.getMainLooper());
            tapMarker.sendMessageAtFrontOfQueue(tapMarker.obtainMessage(0));
        }
        return fast;
    }

    public static void showLoading(Context context, String message) {
        showLoading(context, message, false);
    }

    static void showLoading(Context context, String message, boolean cancelable) {
        // Closes any dialog that is still open first, so the static field always refers to the one
        // dialog on screen.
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
            // Cleared even when the dialog is already hidden, for example one the user cancelled,
            // so the next show starts fresh.
            loading = null;
        }
    }
}
