/*
 * Routes each event or stack trace to the first available sink: the listener once set, else the
 * pending collections in the main process or when there is no context yet, else an appended file
 * under the report folder written on one background thread. The listener is read once per call, so
 * a concurrent setListener can't change it between the null check and the call.
 */
package com.galdetix.magician.loader.api;

import android.content.Context;
import android.util.Log;

import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's own events and errors. They go to the listener once statistics are set up; until
 * then the main process keeps them in memory and other processes (such as the patch service's)
 * write them to files in the report folder, which the main process reads on its next start.
 */
public class MagicianReporter implements IProguard {
    private static final String TAG = "Magician.Reporter";

    public interface ReportListener extends IProguard {
        void onEvent(Context context, String event);

        void onError(Context context, String tag, String error);
    }

    /** Events waiting for the listener; lock the list to read it. */
    public static final List<String> pendingEvents = Collections.synchronizedList(new ArrayList<String>());
    /** Errors by tag waiting for the listener; lock the map to use it. */
    public static final Map<String, List<String>> pendingErrors = new HashMap<>();
    /**
     * One thread, so report files are written one at a time in submission order, never on the
     * caller's thread.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private static volatile ReportListener listener;

    /**
     * Items already pending or written to files are not replayed here.
     */
    public static void setListener(ReportListener reportListener) {
        listener = reportListener;
    }

    public static File getReportDir(Context context) {
        return new File(context.getFilesDir(), "magician_report");
    }

    /** state: the patch state or type the event happened under. */
    public static void report(int state, String event) {
        MagicianLog.i(TAG, "report state: " + state + " event: " + event);
        Context context = RuntimeEnv.getInstance().getContext();
        ReportListener l = listener;
        if (l != null) {
            l.onEvent(context, event);
        } else if (context == null || ShareTinkerInternals.isInMainProcess(context)) {
            pendingEvents.add(event);
        } else {
            // Other processes append one line per event to one file per process, e.g. process
            // com.app:patch writes to magician_event_com.app-patch.
            write(context, "magician_event_" + fileTag(ShareTinkerInternals.getProcessName(context)), event + "\n");
        }
    }

    public static void reportEvent(int state, String event) {
        report(state, event);
    }

    public static void reportError(String tag, Exception e) {
        reportException(tag, e);
    }

    public static void reportException(String tag, Throwable throwable) {
        String error = Log.getStackTraceString(throwable);
        Context context = RuntimeEnv.getInstance().getContext();
        ReportListener l = listener;
        if (l != null) {
            l.onError(context, tag, error);
        } else if (context == null || ShareTinkerInternals.isInMainProcess(context)) {
            // HashMap isn't thread-safe, so getting or creating a tag's list and adding to it
            // happen under the map's lock.
            synchronized (pendingErrors) {
                List<String> errors = pendingErrors.get(tag);
                if (errors == null) {
                    errors = new ArrayList<>();
                    pendingErrors.put(tag, errors);
                }
                errors.add(error);
            }
        } else {
            // One file per error, named by the sanitized tag and the current time in milliseconds
            // so traces don't mix.
            write(context, "magician_error_TAG_" + fileTag(tag) + "_" + System.currentTimeMillis(), error);
        }
    }

    private static String fileTag(String name) {
        // Anything but letters, digits and dots becomes a hyphen, keeping the result usable in a
        // file name.
        return name.replaceAll("[^A-Za-z0-9.]", "-");
    }

    private static void write(final Context context, final String fileName, final String text) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = getReportDir(context);
                dir.mkdirs();
                FileOutputStream out = null;
                try {
                    // Append mode lets one process's events accumulate in a single file.
                    out = new FileOutputStream(new File(dir, fileName), true);
                    out.write(text.getBytes("UTF-8"));
                } catch (Exception e) {
                    // A failed write is only logged; that record is lost.
                    MagicianLog.printErrStackTrace(TAG, e);
                } finally {
                    SharePatchFileUtil.closeQuietly(out);
                }
            }
        });
    }
}
