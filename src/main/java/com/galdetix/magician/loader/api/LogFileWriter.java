/*
 * Appends single lines of text to log files on one background thread. getLogDir works out a base
 * directory once and caches it. writeLog resolves that directory on the caller's thread, then
 * queues the write to a single-thread executor, so lines reach disk one at a time in submission
 * order. Each queued task opens the file in append mode, writes one line and closes it.
 */
package com.galdetix.magician.loader.api;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogFileWriter {
    /**
     * Cached base directory. It stays null when external storage is not mounted and no context is
     * given, and once it is set it is never recomputed.
     */
    public static String logDir = null;
    /**
     * Within this class the formatter is used only inside tasks on the single executor thread.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static String getLogDir(Context context) {
        if (!TextUtils.isEmpty(logDir))
            return logDir;

        if ("mounted".equals(Environment.getExternalStorageState())) {
            // On external storage the layout is <storage root>/<app label>/log. The label comes
            // from RuntimeEnv, so RuntimeEnv.init has to run first for it to be filled.
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RuntimeEnv.getInstance().getAppLabel() + File.separator + "log";
        } else if (context != null) {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "log";
        }

        return logDir;
    }

    public static void writeLog(final Context context, final String tag, final String log, final String dir, final String fileName, final boolean addTimetStamp) {
        getLogDir(context);
        executor.execute(new Runnable() {
            public void run() {
                FileOutputStream outputStream = null;
                Date nowtime = new Date();
                nowtime.setTime(System.currentTimeMillis());
                // An empty dir argument falls back to the cached logDir. If that is also unset,
                // the line is dropped without any error.
                String useDir = dir;
                if (TextUtils.isEmpty(useDir)) {
                    if (TextUtils.isEmpty(logDir)) {
                        return;
                    }
                    useDir = logDir;
                }

                try {
                    File file = new File(useDir);
                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            return;
                        }
                    }
                    String useName = fileName;
                    if (TextUtils.isEmpty(useName)) {
                        Time today = new Time();
                        today.setToNow();
                        // The default name carries the current local day, so one file collects
                        // every line written that day.
                        useName = "xlog_" + today.format("%Y_%m_%d") + ".txt";
                    }

                    File logFile = new File(file, useName);
                    outputStream = new FileOutputStream(logFile, true);

                    // The stamp is taken when the task runs, not when writeLog was called. Each
                    // line reads '<stamp>  tag:    log' and ends in CRLF.
                    String useStamp = addTimetStamp ? dateFormat.format(nowtime) + "  " : "";
                    outputStream.write((useStamp + tag + ":    " + log + "\r\n")
                            .getBytes("UTF-8"));

                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
