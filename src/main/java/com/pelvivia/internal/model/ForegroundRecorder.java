/*
 * Measures how long the app stays in the foreground, driven by Activity onResume and onStop
 * callbacks. A weak reference to the last resumed Activity marks the app as foreground. The first
 * resume after a background period stamps the start time, and stopping that same Activity adds the
 * elapsed span to both a per-process counter and a persisted total. The readers add the span still
 * running while the app is in the foreground.
 */
package com.pelvivia.internal.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.sp.IPrefAccessor;

import java.lang.ref.WeakReference;

public class ForegroundRecorder {

    private static final String TAG = ForegroundRecorder.class.getSimpleName();
    private static final String KEY_FOREGROUND_TOTAL_MILLIS = "foreground_total_millis";

    /**
     * Null means background; a reference whose Activity has been collected also counts as
     * background in isOnForeground.
     */
    private static WeakReference<Activity> sActWeakRef;

    /**
     * The start time comes from elapsedRealtime, so spans are unaffected by wall-clock changes.
     * The per-launch total lives only as long as the process.
     */
    private static long sStartTimeMillis;
    private static long sStayMillisOfLaunch;

    public static ComponentName getLastActivityComp() {
        ComponentName comp = null;
        if (null != sActWeakRef) {
            Activity act = sActWeakRef.get();
            comp = null == act ? null : act.getComponentName();
        }
        return comp;
    }

    private static IPrefAccessor getPrefAccessor(Context context) {
        return SdkUsages.getGlobalPref(context);
    }

    /**
     * For example, 5000 ms already accumulated plus a span resumed 2000 ms ago gives 7000.
     */
    public static long getStayMillisOfLaunch() {
        long stayMillis = sStayMillisOfLaunch;
        if (isOnForeground() && sStartTimeMillis > 0L) {
            stayMillis += SystemClock.elapsedRealtime() - sStartTimeMillis;
        }
        return stayMillis;
    }

    public static long getTotalStayMillis(Context context) {
        IPrefAccessor pref = getPrefAccessor(context);
        long millis = pref.getLong(KEY_FOREGROUND_TOTAL_MILLIS, 0L);
        if (isOnForeground() && sStartTimeMillis > 0L) {
            millis += SystemClock.elapsedRealtime() - sStartTimeMillis;
        }
        return millis;
    }

    /**
     * Spans of zero or less are ignored. The persisted total is read, increased and written back.
     */
    private static void increaseDurationMillis(Context context, long durationMillis) {
        if (null == context || durationMillis <= 0L) {
            return;
        }

        sStayMillisOfLaunch += durationMillis;

        IPrefAccessor pref = getPrefAccessor(context);
        pref.putLong(KEY_FOREGROUND_TOTAL_MILLIS,
                pref.getLong(KEY_FOREGROUND_TOTAL_MILLIS, 0L)
                        + durationMillis);
    }

    public static boolean isOnForeground() {
        return null != sActWeakRef && null != sActWeakRef.get();
    }

    /**
     * Only the first resume after background resets the start time. Resuming another Activity
     * while in the foreground just moves the reference, so switching screens does not split the
     * span.
     */
    public static void onResume(Activity activity) {
        if (null == sActWeakRef) {
            WlbLogger.t(TAG).d("to foreground");
            sStartTimeMillis = SystemClock.elapsedRealtime();
        }

        //避免泄漏，用弱引用
        sActWeakRef = new WeakReference<Activity>(activity);
    }

    public static void onStop(Activity activity) {
        if (null == sActWeakRef) {
            return;
        }

        Activity topActivity = sActWeakRef.get();

        // Only stopping the Activity that was last resumed ends the span. Stopping an older one,
        // for example after a new screen has already resumed, changes nothing.
        if (topActivity == activity) {
            WlbLogger.t(TAG).d("to background");
            sActWeakRef = null;

            if (sStartTimeMillis > 0L) {
                long durationMillis = SystemClock.elapsedRealtime() - sStartTimeMillis;
                increaseDurationMillis(activity, durationMillis);
            }
        }
    }
}
