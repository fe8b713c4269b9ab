/*
 * Records permission-flow events for runtime permissions, overlay windows, notifications and
 * notification listeners. Each event goes both to the warning log through EPermissionLog and to
 * the WlbStatistic analytics client. Every path ends in logEvent, which does nothing until the
 * static enabled flag is set. The runtime-permission methods strip the first "android.permission."
 * from the name before building the event, and the list methods repeat the single-permission call
 * for each entry.
 */
package com.galdetix.epermission.rom;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

import java.util.List;

public class PermissionTracker {
    /**
     * Off by default and shared by every method here; the early returns in the other methods only
     * skip work that logEvent would discard anyway.
     */
    public static boolean enabled = false;

    public static void logEvent(Context context, String event) {
        if (!enabled || context == null || TextUtils.isEmpty(event)) {
            return;
        }
        // Written only if EPermissionLog.enabled is also true; the two flags are independent, so
        // analytics can be sent while nothing is logged.
        EPermissionLog.logWarn(event);
        IWlbClient client = WlbStatistic.getAppClient(context);
        if (client != null) {
            client.onEvent(event);
        }
    }

    public static void logCheckRuntimeStart(Context context, String permission) {
        if (!enabled) {
            return;
        }
        try {
            // For "android.permission.CAMERA" this logs "epermission_checkRuntimeStart_CAMERA";
            // names without that prefix are kept whole. replaceFirst treats the prefix as a regex,
            // so each dot matches any character. A null permission throws inside the try and that
            // event is skipped.
            logEvent(context, "epermission_checkRuntimeStart_" + permission.replaceFirst("android.permission.", ""));
        } catch (Exception e) {
        }
    }

    public static void logCheckRuntimeFailed(Context context, String permission) {
        if (!enabled) {
            return;
        }
        try {
            logEvent(context, "epermission_checkRuntimeFailed_" + permission.replaceFirst("android.permission.", ""));
        } catch (Exception e) {
        }
    }

    /**
     * A null list returns quietly, and null entries are skipped by the catch in
     * logCheckRuntimeFailed.
     */
    public static void logCheckRuntimeFailures(Context context, List<String> permissions) {
        if (!enabled || permissions == null) {
            return;
        }
        for(String permission : permissions) {
            logCheckRuntimeFailed(context, permission);
        }
    }

    public static void logCheckRuntimeSuccess(Context context, String permission) {
        if (!enabled) {
            return;
        }
        try {
            logEvent(context, "epermission_checkRuntimeSuccess_" + permission.replaceFirst("android.permission.", ""));
        } catch (Exception e) {
        }
    }

    public static void logCheckRuntimeSuccesses(Context context, List<String> permissions) {
        if (!enabled || permissions == null) {
            return;
        }
        for(String permission : permissions) {
            logCheckRuntimeSuccess(context, permission);
        }
    }

    public static void logRequestRuntimeStart(Context context, String permission) {
        if (!enabled) {
            return;
        }
        try {
            logEvent(context, "epermission_requestRuntimeStart_" + permission.replaceFirst("android.permission.", ""));
        } catch (Exception e) {
        }
    }

    /**
     * Requires a non-null list; unlike the check variants above, this loop has no null guard, and
     * the same holds for the two request list methods below.
     */
    public static void logRequestRuntimeStarts(Context context, List<String> permissions) {
        if (!enabled) {
            return;
        }
        for(String permission : permissions) {
            logRequestRuntimeStart(context, permission);
        }
    }

    public static void logRequestRuntimeFailed(Context context, String permission) {
        if (!enabled) {
            return;
        }
        try {
            logEvent(context, "epermission_requestRuntimeFailed_" + permission.replaceFirst("android.permission.", ""));
        } catch (Exception e) {
        }
    }

    public static void logRequestRuntimeFailures(Context context, List<String> permissions) {
        if (!enabled) {
            return;
        }
        for(String permission : permissions) {
            logRequestRuntimeFailed(context, permission);
        }
    }

    public static void logRequestRuntimeSuccess(Context context, String permission) {
        if (!enabled) {
            return;
        }
        try {
            logEvent(context, "epermission_requestRuntimeSuccess_" + permission.replaceFirst("android.permission.", ""));
        } catch (Exception e) {
        }
    }

    public static void logRequestRuntimeSuccesses(Context context, List<String> permissions) {
        if (!enabled) {
            return;
        }
        for(String permission : permissions) {
            logRequestRuntimeSuccess(context, permission);
        }
    }

    /**
     * The window, notification and listener methods pass fixed names straight to logEvent, which
     * applies the enabled and null checks itself.
     */
    public static void logCheckWindowStart(Context context) {
        logEvent(context, "epermission_checkWindowStart");
    }

    public static void logCheckWindowFailed(Context context) {
        logEvent(context, "epermission_checkWindowFailed");
    }

    public static void logCheckWindowSuccess(Context context) {
        logEvent(context, "epermission_checkWindowSuccess");
    }

    public static void logRequestWindowStart(Context context) {
        logEvent(context, "epermission_requestWindowStart");
    }

    public static void logRequestWindowFailed(Context context) {
        logEvent(context, "epermission_requestWindowFailed");
    }

    public static void logRequestWindowSuccess(Context context) {
        logEvent(context, "epermission_requestWindowSuccess");
    }

    public static void logCheckNotificationStart(Context context) {
        logEvent(context, "epermission_checkNotificationStart");
    }

    public static void logCheckNotificationFailed(Context context) {
        logEvent(context, "epermission_checkNotificationFailed");
    }

    public static void logCheckNotificationSuccess(Context context) {
        logEvent(context, "epermission_checkNotificationSuccess");
    }

    public static void logRequestNotificationStart(Context context) {
        logEvent(context, "epermission_requestNotificationStart");
    }

    public static void logRequestNotificationFailed(Context context) {
        logEvent(context, "epermission_requestNotificationFailed");
    }

    public static void logRequestNotificationSuccess(Context context) {
        logEvent(context, "epermission_requestNotificationSuccess");
    }

    public static void logCheckNotificationListenerStart(Context context) {
        logEvent(context, "epermission_checkNotificationListenerStart");
    }

    public static void logCheckNotificationListenerFailed(Context context) {
        logEvent(context, "epermission_checkNotificationListenerFailed");
    }

    public static void logCheckNotificationListenerSuccess(Context context) {
        logEvent(context, "epermission_checkNotificationListenerSuccess");
    }

    public static void logRequestNotificationListenerStart(Context context) {
        logEvent(context, "epermission_requestNotificationListenerStart");
    }

    public static void logRequestNotificationListenerFailed(Context context) {
        logEvent(context, "epermission_requestNotificationListenerFailed");
    }

    public static void logRequestNotificationListenerSuccess(Context context) {
        logEvent(context, "epermission_requestNotificationListenerSuccess");
    }
}
