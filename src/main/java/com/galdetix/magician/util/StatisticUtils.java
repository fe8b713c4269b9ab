/*
 * Forwards analytics reports from the MagicianReporter layer to the Statistic SDK. After the SDK
 * is initialised, a listener is installed so new reports go straight through, the reports queued
 * in memory are replayed, and the report directory is scanned on MagicianReporter's executor. Each
 * file there is read, deleted and then reported line by line (event files) or as one block (error
 * files). commitEvents is called separately to submit the saved events.
 */
package com.galdetix.magician.util;

import android.content.Context;
import android.text.TextUtils;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.sdk.statistic2345.Statistic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 定制统计工具类
 */
public class StatisticUtils {

    /**
     * Size limit in bytes: 1024 * 1024 = 1,048,576. A file of exactly this length already counts
     * as too large.
     */
    private static long MAX_FILE_SIZE = 1024 * 1024; // 1 M
    private static long pendingBytes = 0;

    /**
     * Statistic.init runs before registerAndFlush, so the SDK is set up before any queued or
     * on-disk report is saved into it.
     */
    public static void initStatistic(Context context,
                                     String clientId,
                                     String productCode,
                                     String appVersion,
                                     int appVersionCode,
                                     String channel,
                                     boolean isDebug) {
        // 设置日志开关
        Statistic.setDebugLog(isDebug);

        // 初始化统计
        Statistic.init(context, clientId, productCode, appVersion, appVersionCode, channel);

        registerAndFlush();
    }

    private static void registerAndFlush() {
        // The listener ignores the Context it receives and always uses the one from RuntimeEnv, as
        // the rest of this class does.
        MagicianReporter.setListener(new MagicianReporter.ReportListener() {
            @Override
            public void onEvent(Context context, String event) {
                Statistic.saveEvent(RuntimeEnv.getInstance().getContext(), event);
            }

            @Override
            public void onError(Context context, String tag, String error) {
                Statistic.saveError(RuntimeEnv.getInstance().getContext(), tag, error);
            }
        });

        // 发送缓存中事件
        flushCache();

        // 读取本地事件文件
        scanFolder(MagicianReporter.getReportDir(RuntimeEnv.getInstance().getContext()));
    }

    /**
     * 发送事件
     */
    public static void flushCache() {
        // The null and empty checks run before the lock, so nothing is locked when there is
        // nothing to replay. The lock is the collection object itself.
        if (MagicianReporter.pendingEvents != null && !MagicianReporter.pendingEvents.isEmpty()) {
            synchronized (MagicianReporter.pendingEvents) {
                for (String event : MagicianReporter.pendingEvents) {
                    MagicianLog.i("TjEventUtils", "saveCacheStatics : event - " + event);
                    Statistic.saveEvent(RuntimeEnv.getInstance().getContext(), event);
                }
                // Clearing inside the same lock means an event that has been replayed is not
                // replayed again on a later flush.
                MagicianReporter.pendingEvents.clear();
            }
        }

        if (MagicianReporter.pendingErrors != null &&
                MagicianReporter.pendingErrors.keySet() != null &&
                !MagicianReporter.pendingErrors.keySet().isEmpty()) {
            synchronized (MagicianReporter.pendingErrors) {
                // Each tag's list is saved and emptied, and then the whole map is cleared. For
                // example, {"load": [e1, e2]} gives two saveError calls with tag "load".
                Set<String> tags = MagicianReporter.pendingErrors.keySet();
                for (String tag: tags) {
                    List<String> errors = MagicianReporter.pendingErrors.get(tag);
                    if (errors != null && !errors.isEmpty()) {
                        for (String error : errors) {
                            MagicianLog.i("TjEventUtils", "saveCacheStatics : error - " + error);
                            Statistic.saveError(RuntimeEnv.getInstance().getContext(), tag, error);
                        }
                        errors.clear();
                    }
                }
                MagicianReporter.pendingErrors.clear();
            }
        }
    }

    /**
     * 提交上报
     */
    public static void commitEvents() {
        System.currentTimeMillis();
        MagicianLog.i("TjEventUtils", "sendEventToStatistic");
        // Only this call submits what saveEvent and saveError have stored. Nothing in this class
        // calls it itself.
        Statistic.commitEvents(RuntimeEnv.getInstance().getContext());
    }

    /**
     * 遍历目录下所有文件，并上报event文件和error文件中内容，然后删除文件
     *
     * @param folder 监听目录
     */
    public static void scanFolder(File folder) {
        if (folder == null) {
            MagicianLog.e("TjEventUtils", "folder is null");
            return;
        }
        if (!folder.exists() || !folder.isDirectory()) {
            MagicianLog.e("TjEventUtils", "folder not exist or not directory :  " + folder.getAbsolutePath());
            return;
        }
        // The directory is listed on the calling thread. Only the reading, deleting and reporting
        // run on the executor. The array is final so the Runnable can capture it.
        final File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            MagicianLog.e("TjEventUtils", "files is null or files.length is zero");
            return;
        }
        MagicianReporter.executor.execute(new Runnable() {
            @Override
            public void run() {
                handleFiles(files);
            }
        });
    }

    private static void handleFiles(File[] files) {
        if (files == null || files.length == 0) {
            MagicianLog.e("TjEventUtils", "files is null or files.length is zero");
            return;
        }
        // Any file whose name has neither prefix is still deleted further down, with nothing
        // reported for it.
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            String fileName = file.getName();
            MagicianLog.i("TjEventUtils", "doSaveEventToStatistic :  fileName : " + fileName);

            if (TextUtils.isEmpty(fileName)) {
                continue;
            }

            // 文件不小于1M
            if (file.length() >= MAX_FILE_SIZE) {
                // Oversized files are deleted without being read, and only the marker event is
                // recorded.
                file.delete();
                Statistic.saveEvent(RuntimeEnv.getInstance().getContext(), "magician_file_more_1mb");
                continue;
            }

            List<String> events = null;
            String error = null;
            if (fileName.startsWith("magician_event_")) {
                // The content is read before the delete, because once the file is deleted it can
                // no longer be opened.
                events = readLines(file.getAbsolutePath());
            } else if (fileName.startsWith("magician_error_")) {
                error = readFileText(file.getAbsolutePath());
            }

            boolean deleteResult = file.delete();
            MagicianLog.i("TjEventUtils", "delete file:" + deleteResult + "  " + file.getAbsolutePath());

            // If the delete fails, the content read above is dropped, and this file is not
            // reported now. It stays on disk for a later scan.
            if (!deleteResult) {
                Statistic.saveEvent(RuntimeEnv.getInstance().getContext(), "magician_delete_file_fail");
                continue;
            }

            if (fileName.startsWith("magician_event_")) {
                if (events != null && events.size() > 0) {
                    for (String event : events) {
                        if (!TextUtils.isEmpty(event)) {
                            MagicianLog.i("TjEventUtils", "saveEvent :  " + event);
                            Statistic.saveEvent(RuntimeEnv.getInstance().getContext(), event);
                        }
                    }
                }
            } else if (fileName.startsWith("magician_error_")) {
                if (!TextUtils.isEmpty(error)) {
                    String tag = null;
                    if (fileName.contains("TAG_")) {
                        // The tag is the text between "TAG_" and the next underscore. For example,
                        // "magician_error_TAG_load_7" gives "load_7" after the marker,
                        // indexOf("_") = 4, and the tag is "load". If there is no later underscore
                        // ("…TAG_load"), the index is -1 and the error is saved without a tag.
                        int tagIndex = fileName.indexOf("TAG_") + "TAG_".length();
                        if (tagIndex > 0) {
                            String fileNameTagHead = fileName.substring(tagIndex);
                            int tagEndIndex = fileNameTagHead.indexOf("_");
                            // Requiring > 0 also leaves the tag null when an underscore comes
                            // straight after "TAG_", so an empty tag is never passed.
                            if (tagEndIndex > 0) {
                                tag = fileNameTagHead.substring(0, tagEndIndex);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(tag)) {
                        MagicianLog.i("TjEventUtils", "saveError :" + error);
                        Statistic.saveError(RuntimeEnv.getInstance().getContext(), error);
                    } else {
                        MagicianLog.i("TjEventUtils", "saveError " + tag + " " + error);
                        Statistic.saveError(RuntimeEnv.getInstance().getContext(), tag, error);
                    }
                }
            }
        }
    }

    /**
     * Returns the file's non-empty lines. Each line becomes one event. Returns null for an empty
     * path or any read failure, and handleFiles then reports nothing for that file.
     */
    private static List<String> readLines(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        File file = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            file = new File(fileName);
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The readers are closed in reverse order of opening. Each close is quiet, so one
            // failing close does not stop the others.
            SharePatchFileUtil.closeQuietly(br);
            SharePatchFileUtil.closeQuietly(isr);
            SharePatchFileUtil.closeQuietly(fis);
        }
        return null;
    }


    /**
     * Returns the whole file as one string, which becomes one error report. An empty file gives
     * "", which handleFiles skips. Returns null on an empty path or any exception.
     */
    private static String readFileText(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = null;
        FileInputStream fis = null;
        StringBuilder content = new StringBuilder();
        try {
            file = new File(fileName);
            fis = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = -1;
            // The file is read in 1024-byte chunks until read returns 0 or -1. Each chunk is
            // decoded on its own using the default charset.
            while ((len = fis.read(bytes)) > 0) {
                content.append(new String(bytes, 0, len));
            }
            return content.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SharePatchFileUtil.closeQuietly(fis);
        }
        return null;
    }

}
