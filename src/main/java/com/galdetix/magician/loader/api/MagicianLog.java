/*
 * Gates logcat output and file logging behind the debug flag of RuntimeEnv. The level methods pass
 * their text to android.util.Log. writeErrorLog and writeEventLog resolve the base log directory
 * through LogFileWriter, then build a per-process folder and file name on a cached thread pool.
 * They hand the line to LogFileWriter, which writes it on its own single thread, and they echo it
 * to logcat.
 */
package com.galdetix.magician.loader.api;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MagicianLog implements IProguard {

    /**
     * All five flags are read once when this class is initialised, so a later RuntimeEnv.setDebug
     * call does not change them. RuntimeEnv.debug must already be true on first use of this class
     * for any output to appear.
     */
    public static final boolean VDBG = RuntimeEnv.getInstance().isDebug();
    public static final boolean DDBG = VDBG;
    public static final boolean IDBG = VDBG;
    public static final boolean EDBG = VDBG;
    public static final boolean WDBG = VDBG;
    public final static ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * msgFormat goes through String.format only when args are given, so plain text may hold a %.
     * The same applies to i, d, w and e.
     */
    public static void v(String tag, String msgFormat, Object... args) {
        if (VDBG)
            Log.v(tag, format(msgFormat, args));
    }

    public static void i(String tag, String msgFormat, Object... args) {
        if (IDBG)
            Log.i(tag, format(msgFormat, args));
    }

    public static void d(String tag, String msgFormat, Object... args) {
        if (DDBG)
            Log.d(tag, format(msgFormat, args));
    }

    public static void w(String tag, String msgFormat, Object... args) {
        if (WDBG)
            Log.w(tag, format(msgFormat, args));
    }

    public static void e(String tag, String msgFormat, Object... args) {
        if (EDBG)
            Log.e(tag, format(msgFormat, args));
    }

    /**
     * A null format becomes empty text. The stack trace follows after two
     * spaces.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        if (EDBG) {
            String log = format(format, args);
            if (log == null) {
                log = "";
            }
            log += "  " + Log.getStackTraceString(tr);
            Log.e(tag, log);
        }
    }

    private static String format(String msgFormat, Object... args) {
        // With no args the text is returned unchanged, which may be null. With args, a malformed
        // format makes String.format throw.
        return args != null && args.length > 0 && msgFormat != null ? String.format(msgFormat, args) : msgFormat;
    }

    public static void printErrStackTrace(String tag, Throwable tr) {
        if (EDBG) {
            Log.e(tag, Log.getStackTraceString(tr));
        }
    }

    public static void writeErrorLog(final Context context, final String tag, final Object message) {
        if (EDBG) {
            // The directory is resolved on the caller's thread, and nothing is written when no
            // base log directory can be found.
            final String dir = LogFileWriter.getLogDir(context);
            if (TextUtils.isEmpty(dir)) {
                return;
            }

            BACKGROUND_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String processName = ShareTinkerInternals.getProcessName(context);
                    // Errors go under <log dir>/magician_error_log/<process name>/, so each
                    // process keeps separate files.
                    String useDir = dir + File.separator + "magician_error_log" + File.separator + processName;
                    Time today = new Time();
                    today.setToNow();
                    // The file name joins the local time, to the second, with a random number from
                    // 0 to 9999. Two errors in the same second therefore usually go to different
                    // files.
                    String fileName = "error_" + today.format("%Y-%m-%d_%H:%M:%S") + new Random().nextInt(10000) + ".txt";
                    // Passing false leaves the line without a timestamp prefix; the time appears
                    // only in the file name.
                    LogFileWriter.writeLog(context, tag, String.valueOf(message), useDir, fileName, false);
                    if (IDBG)
                        i(tag, message);
                }
            });
        }
    }
    public static void i(String tag, Object object) {
        if (IDBG) {
            Log.i(tag, String.valueOf(object));
        }
    }
    public static void writeEventLog(final Context context, final String tag, final Object message) {
        if (IDBG) {
            final String dir = LogFileWriter.getLogDir(context);
            if (TextUtils.isEmpty(dir)) {
                return;
            }
            BACKGROUND_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String processName = ShareTinkerInternals.getProcessName(context);
                    // Follows the same flow as writeErrorLog, but is gated by the info flag and
                    // writes under magician_event_log.
                    String useDir = dir + File.separator + "magician_event_log" + File.separator + processName;
                    Time today = new Time();
                    today.setToNow();
                    String fileName = "error_" + today.format("%Y-%m-%d_%H:%M:%S") + new Random().nextInt(10000) + ".txt";
                    LogFileWriter.writeLog(context, tag, String.valueOf(message), useDir, fileName, false);
                    if (IDBG)
                        i(tag, message);
                }
            });
        }
    }

    /**
     * Returns the magician_error_log directory that holds the per-process folders, or null when no
     * base directory is known.
     */
    public static File getErrorLogFile(Context context) {
        String dir = LogFileWriter.getLogDir(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        String useDir = dir + File.separator + "magician_error_log";
        return new File(useDir);
    }
    public static File getEventLogFile(Context context) {
        String dir = LogFileWriter.getLogDir(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String useDir = dir + File.separator + "magician_event_log";
        return new File(useDir);
    }
}
