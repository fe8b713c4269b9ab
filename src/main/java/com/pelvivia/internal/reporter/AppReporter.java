/*
 * Forwards app crashes and ANR traces from the host app to the main statistics client as error
 * reports, and also records each one as a tally event through SelfReporter on the SDK's own
 * client. Crash reports are throttled by a timestamp kept in the global preferences: reportCrash
 * reads it, drops the crash if the last report is under a minute old, and otherwise stores the new
 * time before reporting. ANR reports have no throttle.
 */
package com.pelvivia.internal.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.WlbLogger;

import java.util.concurrent.TimeUnit;

/**
 * app遇到异常主动上报
 */
public class AppReporter {

    private static final String TAG = "AppReporter";

    private static final String TAG_ERROR_OF_APP = "app";
    private static final String TAG_ERROR_OF_ANR = "app_anr";

    private static final String KEY_LAST_CRASH_REPORT_TIME = "crash_report_time";

    /**
     * Returns 0 when no crash has been reported yet, so a first crash passes the one-minute check.
     */
    private static long getLastCrashTimeMillis(Context context) {
        return  SdkUsages.getGlobalPref(context).getLong(
                KEY_LAST_CRASH_REPORT_TIME, 0);
    }

    /**
     * 上报异常
     *
     * @param context 上下文对象
     * @param throwable 异常
     */
    public static void reportCrash(Context context, Throwable throwable) {
        if (context == null || throwable == null) {
            return;
        }

        // Without a main client nothing is reported and the stored time is left unchanged.
        IClientImpl client = WlbClientManager.getMainClient(context);

        if (client != null) {
            long last = getLastCrashTimeMillis(context);
            long now = System.currentTimeMillis();
            // Math.abs also drops reports when the clock has moved backwards; e.g. last=100000,
            // now=130000 gives 30000 < 60000, so the crash is not reported.
            if (Math.abs(now - last) < TimeUnit.MINUTES.toMillis(1)) {
                WlbLogger.t(TAG).w("距离上次异常未超过一分钟，不上报");
                return;
            }

            // The time is saved before sending, so a second crash within the minute is suppressed
            // even if the sending below fails.
            setLastCrashTimeMillis(context, now);
            SelfReporter.statisticCrash(context, throwable);
            client.reportError(TAG_ERROR_OF_APP, throwable);
            // Pushes the queued error out immediately rather than leaving it for a later batch.
            client.flushAndSendNow();
        }
    }

    private static void setLastCrashTimeMillis(Context context, long millis) {
        SdkUsages.getGlobalPref(context).putLong(KEY_LAST_CRASH_REPORT_TIME, millis);
    }

    /**
     * 上报ANR
     *
     * @param context 上下文对象
     * @param trace 堆栈
     */
    public static void reportANR(Context context, String trace) {
        if (context == null || TextUtils.isEmpty(trace)) {
            return;
        }

        WlbLogger.t(TAG).w("reportANR: %s", trace);

        IClientImpl client = WlbClientManager.getMainClient(context);
        if (client != null) {
            client.reportError(TAG_ERROR_OF_ANR, trace);
        }

        // The ANR event goes to the self client even when there is no main client.
        SelfReporter.reportEvent(context, SelfReporter.EVENT_APP_ANR);
    }

}
