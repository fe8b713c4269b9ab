/*
 * Gates and routes log output through one shared instance. t(tag) stores "Wlb-" plus the tag in a
 * per-thread slot and returns that instance. The level method called next formats the message,
 * takes and clears the tag, and writes to android.util.Log at its priority. Nothing is written
 * unless isDebugEnable is true.
 */
package com.pelvivia.util;

import android.util.Log;

import com.pelvivia.WlbConfigure;

public class WlbLogger {
    private final static WlbLogger LOG_PRINTER = new WlbLogger("Wlb");

    private final ThreadLocal<String> localTag = new ThreadLocal<String>();
    private final String globalTag;

    private WlbLogger(String globalTag) {
        this.globalTag = globalTag;
    }

    /**
     * Read once at class load. When the WlbLogger tag is loggable at VERBOSE, logging is on
     * whatever WlbConfigure reports.
     */
    private static final boolean DEBUG_PROPERTY = isPropertyEnabled("WlbLogger");

    public static boolean isDebugEnable() {
        return DEBUG_PROPERTY || WlbConfigure.isDebugEnable();
    }

    private static boolean isPropertyEnabled(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    private void log(int priority, Throwable t, String format, Object... args) {
        if (isDebugEnable()) {
            String message = WlbTextUtils.format(format, args);
            if (null == message) {
                message = "";
            }

            String tag = localTag.get();
            // Removing the tag makes each t call apply to a single message. A level method called
            // on a thread without a preceding t logs with a null tag.
            localTag.remove();

            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, message);
                    break;
                case Log.DEBUG:
                    Log.d(tag, message);
                    break;
                case Log.INFO:
                    Log.i(tag, message);
                    break;
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                case Log.ERROR:
                    // Only the error level appends a stack trace, built from the Throwable passed
                    // to e.
                    message = message + "\n" + WlbUtilities.getStackTraceString(t);
                    Log.e(tag, message);
                    break;
            }
        }
    }

    public static WlbLogger t(String tag) {
        return LOG_PRINTER.tag(tag);
    }

    private WlbLogger tag(String tag) {
        // The ThreadLocal keeps tags from different threads apart even though every caller shares
        // LOG_PRINTER; for example, t("Net") yields the tag "Wlb-Net".
        localTag.set(globalTag + "-" + tag);
        return this;
    }

    public void d(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }


    public void e(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public void e(Throwable t, String format, Object... args) {
        log(Log.ERROR, t, format, args);
    }


    public void i(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }


    public void v(String format, Object... args) {
        log(Log.VERBOSE, null, format, args);
    }


    public void w(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

}
