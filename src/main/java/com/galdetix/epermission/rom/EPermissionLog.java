/*
 * Wraps android.util.Log behind one shared on/off switch and tag. Each method returns Log's
 * result, or -1 when logging is off or the message is null.
 */
package com.galdetix.epermission.rom;

import android.util.Log;

@SuppressWarnings("unused")
public class EPermissionLog {
    /**
     * Off by default, so nothing is written until a caller sets this true.
     */
    public static boolean enabled = false;
    public static String tag = "EPermission";
    private EPermissionLog() {

    }

    public static int logVerbose(String msg) {
        return enabled && msg != null ? Log.v(tag, msg) : -1;
    }

    public static int logDebug(String msg) {
        return enabled && msg != null ? Log.d(tag, msg) : -1;
    }

    public static int logInfo(String msg) {
        return enabled && msg != null ? Log.i(tag, msg) : -1;
    }

    public static int logWarn(String msg) {
        return enabled && msg != null ? Log.w(tag, msg) : -1;
    }

    public static int logError(String msg) {
        return enabled && msg != null ? Log.e(tag, msg) : -1;
    }
}
