/*
 * Runs the app's hot-patch cycle. It posts device and version parameters to an update endpoint,
 * parses the JSON reply into a HotCheckBean, downloads the described patch file with resume and
 * MD5 checks, and passes the verified file to TinkerInstaller. Network and file work run on a
 * single-thread executor, and almost every callback is posted to a main-looper Handler, so
 * HotPatchCallback methods run on the main thread in the order they were posted. Static fields
 * hold the shared state: the stored request task, the current HotPatchTask, the in-progress flag,
 * and the repeat timer and Wi-Fi receiver that resubmit the stored task. When the caller supplies
 * no callback, the default callbacks chain a successful check into a download and a finished
 * download into installation.
 */
package com.galdetix.magician.api.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.api.MagicianCompat;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;
import com.galdetix.magician.tinker.Tinker;
import com.galdetix.magician.tinker.TinkerInstaller;
import com.galdetix.magician.util.Md5Utils;
import com.galdetix.magician.util.NetworkUtils;
import com.galdetix.magician.util.XorBase64Codec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HotPatchManager implements IProguard {
    private static final String TAG = "Magician.HotPatchManager";
    /**
     * 静态实例
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler. Work on the executor posts its callback calls here, so user callbacks
     * see onStart, then onSuccess or onFail, then onFinish, in that order on one thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts downloads that finished with a 2xx status but failed the size or MD5 check.
     * DefaultHotDownloadCallBack reads it to decide when to fall back from task type 2 to type 1.
     */
    static int downloadFailCount = 0;
    /**
     * Epoch milliseconds of the last accepted request. It starts at 0, so the first call always
     * passes the 180000 ms gate because the current time is far larger.
     */
    private static long lastCheckTime = 0;
    /**
     * True from an accepted request until the check fails, ends with nothing to download, or the
     * follow-up download reaches onFinish. Both the check and the download callbacks clear it.
     */
    private static boolean checkInProgress = false;
    /**
     * The last accepted CheckRequestTask. The repeat timer and the Wi-Fi receiver resubmit this
     * same object, so the channel, key and callback are reused while the parameters are rebuilt on
     * every run.
     */
    private static Runnable hotRequestTask = null;
    /**
     * 间隔更新开关
     */
    private static boolean checkTimerOpen = false;
    /**
     * 间隔更新是否仅在wifi条件下进行
     */
    private static boolean onlyTimerForWifi = true;
    //-------
    /**
     * 静态初始化静态实例
     */
    public static HotPatchTask sHotPatchTask = new HotPatchTask();
    //-------网络变化
    private static NetworkChangeReceiver networkReceiver = null;
    /**
     * 防在网络抖动，导致广播接收的BroadcastReceiver的onReceiver方法多次调用时，
     * 导致{@link HotPatchManager#requestAndCheckPatch(String, String, HotPatchCallback, boolean, boolean)}
     * 线程池中存在多个{@link CheckRequestTask}任务在执行。
     */
    private static boolean receiverDelayPending = false;
    //-------
    private static CheckTaskTimer checkTimer;
    /**
     * Entry point for a check. The timer and Wi-Fi options take effect only when the call is
     * accepted, so a rejected call changes nothing.
     */
    public static void requestAndCheckPatch(String appChannel, String appkey, final HotPatchCallback
            callback, boolean openListenner, boolean onlyForWifi) {
        MagicianLog.d(TAG, "requestAndCheckPatch - appChannel : " + appChannel + "  appkey : " +
                appkey);
        // Example of the gate: after an accepted call at time T, a call at T+120000 is ignored,
        // and a call at T+180001 is accepted only if the earlier check has cleared
        // checkInProgress.
        long now = System.currentTimeMillis();
        // 距上次请求不足3分钟或已有请求进行中时忽略
        if (now > lastCheckTime + 180000L && !checkInProgress) {
            // The flag is set before submitting, so a second call that arrives while this task is
            // still queued is rejected.
            checkInProgress = true;
            checkTimerOpen = openListenner;
            onlyTimerForWifi = onlyForWifi;
            lastCheckTime = now;
            // The task is kept so that later timer or network events can repeat the same request
            // without calling this method again.
            hotRequestTask = new CheckRequestTask(appChannel, appkey, callback);
            executor.submit(hotRequestTask);
        }
    }

    /**
     * 请求异步地热修复 检测是否需要更新地回调
     */
    private static void requestHotPatchCheck(Map<String, Object> requestParams,
                                             final HotPatchCallback<HotCheckBean> callback) {
        // Runs on the executor thread. onStart is posted first, and the finally block posts the
        // timer and onFinish last, so a result posted in between always reaches the callback
        // before onFinish.
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MagicianLog.d(TAG, "checkHotPatchTask - callback.onStart");
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // An IOException, including a read or connect timeout, leads to one more attempt with
            // the same arguments. A second IOException reaches the outer catch and is reported as
            // ERROR_HTTP_ERROR.
            try {
                sendHotCheckRequest("https://update.app.example/backend/index.php?r=HotApiV2",
                        requestParams, callback);
            } catch (IOException e) {
                sendHotCheckRequest("https://update.app.example/backend/index.php?r=HotApiV2",
                        requestParams, callback);
            }
        } catch (Throwable t) {
            MagicianReporter.report(RuntimeEnv.patchState,
                    "magician_patch_request_fail");
            MagicianLog.d(TAG,
                    "checkHotPatchTask - callback.onFail:" + t.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail(HotPatchCallback.ERROR_HTTP_ERROR, 0);
                    }
                }
            });
        } finally {
            // Runs after success and after failure alike, so the repeat timer is re-armed after
            // every check. scheduleCheckTimer does nothing unless the accepted call asked for the
            // timer.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    scheduleCheckTimer();
                    MagicianLog.d(TAG, "checkHotPatchTask - callback.onFinish");
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * @param url             : 热修复检测的url
     * @param requestParams   ：请求参数
     * @param callback: 热修复检测的回调
     * @throws IOException ： 如果请求失败，抛出IO异常，以便上层程序捕获，再次请求。
     */
    private static void sendHotCheckRequest(String url,
                                            Map<String, Object> requestParams,
                                            final HotPatchCallback<HotCheckBean> callback) throws
            IOException {
        // Performs one POST and reports the outcome only through posted callbacks. It returns
        // normally on HTTP failure and throws only on I/O errors, which lets the caller retry.
        StringBuilder response = new StringBuilder();
        HttpURLConnection conn = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        try {
            // With no connection, it fails fast with ERROR_NET_UNCONNECT and returns without
            // throwing, so the caller makes no retry and still posts onFinish.
            if (!NetworkUtils.isNetConnected(RuntimeEnv.getInstance().getContext())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagicianLog.d(TAG, "checkPatchVersion - callback.onFail : " +
                                "net unactive");
                        MagicianReporter.report(RuntimeEnv.patchState,
                                "magician_patch_net_unactive");
                        if (callback != null) {
                            callback.onFail(HotPatchCallback.ERROR_NET_UNCONNECT, 0);
                        }
                    }
                });
                return;
            }
            URL normalUrl = new URL(url);
            conn = (HttpURLConnection) normalUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 10-second connect and read limits. SocketTimeoutException is an IOException, so a
            // timeout triggers the caller's second attempt.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writes a form-encoded body. For example, {appkey="a b", os_version=30} becomes
            // appkey=a+b&os_version=30, with pair order following the HashMap iteration. An empty
            // map sends no body.
            if (requestParams != null && requestParams.size() > 0) {
                writer = new OutputStreamWriter(conn.getOutputStream());
                Set<Map.Entry<String, Object>> entries = requestParams.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    String key = next.getKey();
                    Object value = next.getValue();
                    writer.write(URLEncoder.encode(key, "UTF-8") + "="
                            + URLEncoder.encode(String.valueOf(value), "UTF-8"));

                    // The separator goes only between pairs, so the body never ends with a
                    // trailing ampersand.
                    if(iterator.hasNext()) {
                        writer.write("&");
                    }

                }
                writer.flush();
            }
            // Reading the status code completes the request, so the body must be flushed before
            // this point.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                        "UTF-8"));
                String line;
                // readLine drops line breaks. That is harmless for JSON, where raw line breaks can
                // only appear as whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                // Null when the body is empty or not the expected JSON. onSuccess is still posted
                // with null, and DefaultHotCheckCallBack treats null as nothing to download.
                final HotCheckBean result = parseHotCheckJson(response.toString());
                if (result != null && result.isAvailable()) {
                    MagicianReporter.report(RuntimeEnv.patchState,
                            "magician_patch_request_available");
                }
                    // The new interval is stored on the executor thread before the caller's
                    // finally posts scheduleCheckTimer, so the next timer already uses the value
                    // from this response.
                    if (result != null && result.data != null) {
                        TIME_DELAY_CHECKHOTPATCH = result.data.getHotRequestSplitTime();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MagicianLog.d(TAG, "checkHotPatchTask - callback.onSuccess");
                            MagicianReporter.report(RuntimeEnv.patchState,
                                    "magician_patch_request_success");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
            } else if ((code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection
                    .HTTP_MOVED_TEMP) && !TextUtils.isEmpty(conn.getHeaderField("Location"))) {
                // Follows a 301 or 302 by hand, re-sending the same parameters to the Location
                // header. This connection is released only after the nested request returns.
                sendHotCheckRequest(conn.getHeaderField("Location"), requestParams, callback);
            } else {
                // Any other status, including 3xx without a Location header, is passed to onFail
                // as ERROR_HTTP_FAIL with the raw status code.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagicianLog.d(TAG, "checkHotPatchTask - callback.onFail");
                        MagicianReporter.report(RuntimeEnv.patchState,
                                "magician_patch_request_fail");
                        if (callback != null) {
                            callback.onFail(HotPatchCallback.ERROR_HTTP_FAIL, code);
                        }
                    }
                });
            }
        } finally {
            // Runs on every path, including the early offline return and thrown IOExceptions, so
            // the connection is released before the caller retries.
            SharePatchFileUtil.closeQuietly(writer);
            SharePatchFileUtil.closeQuietly(reader);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 下载补丁文件
     */
    public static void downloadHotPatch(final HotCheckModel hotCheckModel, HotPatchCallback<File>
            userCallBack) {
        // Starts a download for the given model. Argument checks and the failed-patch check run on
        // the calling thread, while file handling runs later on the executor.
        MagicianLog.d(TAG, "downloadHotPatch - hotCheckModel : " + hotCheckModel.toString());
        // The first model fixes the task type through initCurrentTaskType. A later, different
        // model replaces the stored model but keeps the current type, which the fallback in
        // DefaultHotDownloadCallBack relies on after switching to type 1.
        if (sHotPatchTask.hotCheckModel == null) {
            sHotPatchTask.hotCheckModel = hotCheckModel;
            sHotPatchTask.initCurrentTaskType();
        } else if (!hotCheckModel.equals(sHotPatchTask.hotCheckModel)) {
            sHotPatchTask.hotCheckModel = hotCheckModel;
        }
        // Wraps the user callback. With no user callback, the wrapper installs the file itself on
        // success using the propagated task type.
        final HotPatchCallback<File> callback = new DefaultHotDownloadCallBack(hotCheckModel);
        if (userCallBack != null) {
            ((DefaultHotDownloadCallBack) callback).setCustomCallBack(userCallBack);
        }

        ((DefaultHotDownloadCallBack) callback).propagateDownloadPatchType(sHotPatchTask
                .currentTaskType);
        if (hotCheckModel == null) {
            if (callback != null) {
                callback.onFail(HotPatchCallback.ERROR_OTHER, 0);
            }
            return;
        }
        // A download attempt is starting, so any pending Wi-Fi listener is removed. It is
        // registered again if the device is offline or the download fails with I/O errors.
        unRegisterNetWorkReceiver();
        //下载真正执行前需要检查：黑名单，目录情况
        String patchHashKey = ShareTinkerInternals.getFailedPatchVersion(RuntimeEnv
                .getInstance().getContext());
        // The stored failed-patch version matching the expected file MD5 means this exact file
        // failed before. Only type-2 tasks get another chance: they switch to type 1 and update
        // the callback's type before the comparison is repeated.
        if (!TextUtils.isEmpty(patchHashKey) && TextUtils.equals(patchHashKey, sHotPatchTask
                .getFileMd5())) {
            MagicianLog.d(TAG, "下载黑名单：" + patchHashKey);
            if (sHotPatchTask.currentTaskType != 2) {
                MagicianReporter.report(RuntimeEnv.patchState,
                        "magician_download_check_unsupport");
                if (callback != null) {
                    callback.onFail(HotPatchCallback.ERROR_PATCH_UNSUPPORT, 0);
                    callback.onFinish();
                }
                return;
            } else {
                MagicianLog.d(TAG, "reset currentTaskType : PATCH_HOT");
                sHotPatchTask.setCurrentTaskType(1);
                ((DefaultHotDownloadCallBack) callback)
                        .propagateDownloadPatchType(sHotPatchTask.currentTaskType);
                if (TextUtils.equals(patchHashKey, sHotPatchTask.getFileMd5())) {
                    callback.onFail(HotPatchCallback.ERROR_PATCH_UNSUPPORT, 0);
                    callback.onFinish();
                    return;
                }
            }
        }

        // Queued on the single-thread executor, so a download never runs at the same time as a
        // check or another download.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagicianLog.d(TAG, "downloadHotPatchTask - callback.onStart");
                        if (callback != null) {
                            callback.onStart();
                        }
                        Tinker.getInstance().getDownloadReporter().onStartDownloadPatch();
                        MagicianReporter.report(RuntimeEnv.patchState,
                                "magician_download_start");
                    }
                });
                // RuntimeEnv picks the directory from the expected size. An empty result ends the
                // task with ERROR_DIR_UNAVAILABLE and a download-failed report.
                String path = RuntimeEnv.getInstance().getPatchDownloadDir(sHotPatchTask.getFileSize());
                if (!TextUtils.isEmpty(path)) {
                    String fileName = hotCheckModel.getPatchFileNameForDownloadTask();
                    String patchFilePath = path + File.separatorChar + fileName;
                    File patchFileDir = new File(path);
                    // Every other file in the directory is deleted, but a file with the target
                    // name is kept so that a partial earlier download can resume.
                    if (patchFileDir.exists() && patchFileDir.isDirectory()) {
                        File[] oldFiles = patchFileDir.listFiles();
                        if (oldFiles != null && oldFiles.length > 0) {
                            for (File oldFile : oldFiles) {
                                if (oldFile != null && oldFile.exists()) {
                                    if (!TextUtils.equals(fileName, oldFile.getName())) {
                                        oldFile.delete();
                                    }
                                }
                            }
                        }
                    }
                    downloadPatchFile(patchFilePath, callback);
                } else {
                    MagicianReporter.report(RuntimeEnv.patchState,
                            "magician_download_unget_path");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(HotPatchCallback.ERROR_DIR_UNAVAILABLE, 0);
                                callback.onFinish();
                            }

                            Tinker.getInstance().getDownloadReporter()
                                    .onDownloadPatchFailed(null
                                            , 0
                                            , null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Downloads to path on the executor thread, resuming from any partial file. The finally block
     * posts onFinish on every path, including the early return for an already complete file.
     */
    private static void downloadPatchFile(String path, final HotPatchCallback<File> callback) {
        File file = null;
        try {
            file = new File(path);
            // A file already complete and valid is reported as success with a download time of 0,
            // and nothing is fetched.
            if (file.exists()) {
                long length = file.length();
                //判断长度和md5是否正确
                if (length == sHotPatchTask.getFileSize() && isPatchFileValid(file)) {
                    MagicianReporter.report(RuntimeEnv.patchState,
                            "magician_download_success");
                    final File completeFile = file;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MagicianLog.d(TAG, "downloadHotPatchTask - callback.onSuccess");
                            if (callback != null) {
                                callback.onSuccess(completeFile);
                            }
                            Tinker.getInstance().getDownloadReporter()
                                    .onDownloadPatchSuccess(0l);
                        }
                    });
                    return;
                } else if (length >= sHotPatchTask.getFileSize()) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                file.createNewFile();
            }
            MagicianLog.d(TAG, "downloadHotPatchTask - start download :" +
                    sHotPatchTask.getDownloadUrl());
            // When offline, it reports failure type 1, then registers the Wi-Fi receiver so a
            // later connection can rerun the stored check task.
            if (!NetworkUtils.isNetConnected(RuntimeEnv.getInstance()
                    .getContext())) {
                final File f = file;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagicianLog.d(TAG, "downloadHotPatchTask - callback.onFail: "
                                + "net unactive");
                        MagicianReporter.report(RuntimeEnv.patchState,
                                "magician_patch_net_unactive");
                        if (callback != null) {
                            callback.onFail(HotPatchCallback.ERROR_NET_UNCONNECT, 0);
                        }
                        Tinker.getInstance().getDownloadReporter()
                                .onDownloadPatchFailed(f
                                        , 1
                                        , null);
                    }
                });
                registerNetworkReceiver();
                return;
            }
            long startTime = System.currentTimeMillis();
            int code = -1;
            // One retry after any IOException. If the retry also throws, the receiver is
            // registered and code stays -1, so the failure branch below reports ERROR_HTTP_FAIL
            // with -1.
            try {
                code = downloadFile(sHotPatchTask.getDownloadUrl(), path);
            } catch (IOException e) {
                MagicianLog.d(TAG, "downloadHotPatchTask - SocketTimeoutException : " +
                        "retry download");
                try {
                    code = downloadFile(sHotPatchTask.getDownloadUrl(), path);
                } catch (IOException e2) {
                    registerNetworkReceiver();
                }
            }
            // The measured time covers both attempts when the first one failed.
            final long time = System.currentTimeMillis() - startTime;
            if (isHttpSuccess(code)) {
                // The status was 2xx but the file did not validate. It counts the failure, reports
                // the mismatch, empties the file if it reached full size, and then tries once
                // more. IOExceptions from that attempt, other than timeouts, reach the catch
                // below.
                if (isPatchFileValid(file)) {
                    MagicianReporter.report(RuntimeEnv.patchState,
                            "magician_download_success");
                    final File patchFile = file;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MagicianLog.d(TAG, "downloadHotPatchTask - callback.onSuccess");
                            if (callback != null) {
                                callback.onSuccess(patchFile);
                            }
                            Tinker.getInstance().getDownloadReporter()
                                    .onDownloadPatchSuccess(time);

                        }
                    });
                } else {
                    downloadFailCount += 1;
                    MagicianReporter.report(RuntimeEnv.patchState,
                            "magician_download_file_check_fail");
                    Tinker.getInstance().getDownloadReporter()
                            .onDownloadFileMd5Mismatch(file, sHotPatchTask.getFileMd5(),
                                    SharePatchFileUtil.getLocalFileMd5(file));
                    if (file != null && file.exists()) {
                        if (file.length() >= sHotPatchTask.getFileSize()) {
                            file.delete();
                            file.createNewFile();
                        }
                    }
                    redownloadPatchFile(path, callback); //重试下载
                }
            } else {
                // A non-2xx status from both attempts is reported as failure type 2 together with
                // that status.
                final int failCode = code;
                final File patchFile = file;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagicianReporter.report(RuntimeEnv.patchState,
                                "magician_download_fail");
                        MagicianLog.d(TAG, "downloadHotPatchTask - callback.onFail: http code:" +
                                failCode);
                        if (callback != null) {
                            callback.onFail(HotPatchCallback.ERROR_HTTP_FAIL, failCode);
                        }
                        Tinker.getInstance().getDownloadReporter()
                                .onDownloadPatchFailed(patchFile
                                        , 2
                                        , null);
                    }
                });
            }
        } catch (Exception e) {
            // Catches errors such as file creation failing or redownloadPatchFile throwing. They
            // are reported as ERROR_HTTP_ERROR with failure type 3 and the exception.
            MagicianReporter.report(RuntimeEnv.patchState,
                    "magician_download_fail");
            MagicianLog.d(TAG, "downloadHotPatchTask - callback.onFail: http Exception:" + e
                    .getMessage());
            final File f = file;
            final Exception ee = e;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail(HotPatchCallback.ERROR_HTTP_ERROR, 0);
                    }
                    Tinker.getInstance().getDownloadReporter()
                            .onDownloadPatchFailed(f
                                    , 3
                                    , ee);
                }
            });

        } finally {
            // A return inside the try still runs this block, so every download, even one served
            // from disk, ends with onFinish. That is what clears checkInProgress in
            // DefaultHotDownloadCallBack.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MagicianLog.d(TAG, "downloadHotPatchTask - callback.onFinish");
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * A single further attempt after a validation failure. Only a SocketTimeoutException gets an
     * inner retry here; other IOExceptions propagate to downloadPatchFile.
     */
    private static void redownloadPatchFile(String path, final HotPatchCallback<File> callback)
            throws IOException {
        final File file = new File(path);
        long startTime = System.currentTimeMillis();
        int code = -1;
        try {
            code = downloadFile(sHotPatchTask.getDownloadUrl(), path);
        } catch (SocketTimeoutException e) {
            MagicianLog.d(TAG, "downloadHotPatchTask - SocketTimeoutException : " +
                    "retry download");
            try {
                code = downloadFile(sHotPatchTask.getDownloadUrl(), path);
            } catch (IOException ee) {
                MagicianLog.w(TAG, Log.getStackTraceString(ee));
                registerNetworkReceiver();
            }
        }
        final long time = System.currentTimeMillis() - startTime;
        // Both failure branches here report ERROR_FAIL_MD5. Example for a type-2 task: the first
        // mismatch makes the count 1, this attempt's mismatch makes it 2, and onFail then lets
        // DefaultHotDownloadCallBack switch to type 1 and download again.
        if (isHttpSuccess(code)) {
            if (isPatchFileValid(file)) {
                MagicianReporter.report(RuntimeEnv.patchState,
                        "magician_download_success");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagicianLog.d(TAG, "downloadHotPatchTask - callback.onSuccess");
                        if (callback != null) {
                            callback.onSuccess(file);
                        }
                        Tinker.getInstance().getDownloadReporter()
                                .onDownloadPatchSuccess(time);
                    }
                });

            } else {
                // The second validation failure in this download cycle, so downloadFailCount has
                // usually reached the fallback threshold of 2 by now.
                downloadFailCount += 1;
                MagicianReporter.report(RuntimeEnv.patchState,
                        "magician_download_file_check_fail");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Tinker.getInstance().getDownloadReporter()
                                .onDownloadFileMd5Mismatch(file, sHotPatchTask.getFileMd5(),
                                        SharePatchFileUtil.getLocalFileMd5(file));
                        MagicianReporter.report(RuntimeEnv.patchState,
                                "magician_download_fail");
                        MagicianLog.d(TAG, "downloadHotPatchTask - callback.onFail: " +
                                "checkHotFileOK false");
                        if (callback != null) {
                            callback.onFail(HotPatchCallback.ERROR_FAIL_MD5, 0);
                        }
                        Tinker.getInstance().getDownloadReporter()
                                .onDownloadPatchFailed(file
                                        , 4
                                        , null);
                    }
                });
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MagicianReporter.report(RuntimeEnv.patchState,
                            "magician_download_fail");
                    MagicianLog.d(TAG, "downloadHotPatchTask - callback.onFail: " +
                            "checkHotFileOK false");
                    if (callback != null) {
                        callback.onFail(HotPatchCallback.ERROR_FAIL_MD5, 0);
                    }
                    Tinker.getInstance().getDownloadReporter()
                            .onDownloadPatchFailed(file
                                    , 2
                                    , null);
                }
            });
        }
    }

    /**
     * Accepts 200 to 299 inclusive. This includes 206 Partial Content, which the server returns
     * for a resumed Range request.
     */
    private static boolean isHttpSuccess(int code) {
        if (code >= 200 && code < 300) {
            return true;
        }
        return false;
    }

    /**
     * Fetches url and appends to filePath, returning the HTTP status. The body is read only for
     * 2xx statuses, and I/O errors from connecting or reading propagate to the caller.
     */
    private static int downloadFile(String url, String filePath) throws IOException {
        int code = 0;
        FileOutputStream out = null;
        InputStream downloadStream = null;
        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(true);
        File file = new File(filePath);
        // Resumes from the current length. Example: a 400-byte partial file sends Range:
        // bytes=400-, so only the remaining bytes are requested.
        if (file.exists()) {
            long haveSize = file.length();
            if (haveSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + haveSize + "-");
                MagicianLog.i(TAG, "requestPatch - download file from :" + haveSize);
            }
        }
        long beginTime = System.currentTimeMillis();
        connection.connect();
        code = connection.getResponseCode();
        if (isHttpSuccess(code)) {
            try {
                // Append mode, so resumed bytes follow the bytes already on disk instead of
                // overwriting them.
                out = new FileOutputStream(file, true); //断点续传
                downloadStream = connection.getInputStream();
                long contentLong = 0;
                byte[] buff = new byte[1024 * 4];
                // Copies in 4 KB chunks until read returns -1. contentLong counts only the bytes
                // received in this call, not the file's total size.
                while (true) {
                    int readed = downloadStream.read(buff);
                    if (readed == -1) {
                        break;
                    }
                    contentLong += readed;
                    out.write(buff, 0, readed);
                }
                MagicianLog.i(TAG, "requestPatch - download file end; totle time :" +
                        (System.currentTimeMillis() - beginTime) + " contentLong : " + contentLong);
            } finally {
                SharePatchFileUtil.closeQuietly(downloadStream);
                if (out != null) {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                SharePatchFileUtil.closeQuietly(out);
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return code;
    }

    /**
     * Checks in a fixed order: the file exists, a model is set, the length equals the expected
     * size, then the MD5. Because of short-circuiting, the MD5 is computed only for files of the
     * right size.
     */
    private static boolean isPatchFileValid(File file) {
        return file != null && file.exists()
                && sHotPatchTask.hotCheckModel != null
                && sHotPatchTask.getFileSize()
                == file.length() && SharePatchFileUtil.isFileMd5Matched(file, sHotPatchTask
                .getFileMd5());
    }

    /**
     * Maps the check response to a HotCheckBean, or returns null when the text is empty or a
     * JSONException occurs. "code" and "msg" are required; if either is missing the whole result
     * is null.
     */
    private static HotCheckBean parseHotCheckJson(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            MagicianLog.i(TAG, "parseJsonToObj : " + jsonString);
            HotCheckBean responseBean = null;
            try {
                JSONObject jo = new JSONObject(jsonString);
                responseBean = new HotCheckBean();
                responseBean.code = jo.getInt("code");
                responseBean.msg = jo.getString("msg");

                if (jo.has("data")) {
                    // getJSONObject throws when "data" is not an object, which turns the whole
                    // response into null rather than a bean without data.
                    JSONObject dataObj = jo.getJSONObject("data");
                    if (dataObj != null) {
                        HotCheckModel responseData = new HotCheckModel();
                        // Optional fields are copied only when present, so absent keys keep
                        // HotCheckModel's defaults. Note the renamed keys: "packname" goes to
                        // packagename and "has_diff" goes to patchType.
                        if (dataObj.has("hot_version_code")) {
                            responseData.hot_version_code = dataObj.getString("hot_version_code");
                        }
                        if (dataObj.has("hot_version_name")) {
                            responseData.hot_version_name = dataObj.getString("hot_version_name");
                        }
                        if (dataObj.has("app_version_codes")) {
                            responseData.app_version_codes = dataObj.getString("app_version_codes");
                        }
                        if (dataObj.has("app_version_names")) {
                            responseData.app_version_names = dataObj.getString("app_version_names");
                        }
                        if (dataObj.has("hot_file_md5")) {
                            responseData.hot_file_md5 = dataObj.getString("hot_file_md5");
                        }
                        if (dataObj.has("downurl")) {
                            responseData.downurl = dataObj.getString("downurl");
                        }
                        if (dataObj.has("filename")) {
                            responseData.filename = dataObj.getString("filename");
                        }
                        if (dataObj.has("filesize")) {
                            responseData.filesize = dataObj.getLong("filesize");
                        }
                        if (dataObj.has("appkey")) {
                            responseData.appkey = dataObj.getString("appkey");
                        }
                        if (dataObj.has("channel")) {
                            responseData.channel = dataObj.getString("channel");
                        }
                        if (dataObj.has("packname")) {
                            responseData.packagename = dataObj.getString("packname");
                        }
                        if (dataObj.has("next_time")) {
                            responseData.next_time = dataObj.getLong("next_time");
                        }

                        if (dataObj.has("has_diff")) {
                            responseData.patchType = dataObj.getInt("has_diff");
                        }

                        if (dataObj.has("diff_downurl")) {
                            responseData.diff_downurl = dataObj.getString("diff_downurl");
                        }
                        if (dataObj.has("diff_file_md5")) {
                            responseData.diff_file_md5 = dataObj.getString("diff_file_md5");
                        }
                        if (dataObj.has("diff_filename")) {
                            responseData.diff_filename = dataObj.getString("diff_filename");
                        }
                        if (dataObj.has("diff_filesize")) {
                            responseData.diff_filesize = dataObj.getLong("diff_filesize");
                        }
                        if (dataObj.has("diff_res_apk_md5")) {
                            responseData.diff_res_apk_md5 = dataObj.getString
                                    ("diff_res_apk_md5");
                        }
                        responseBean.data = responseData;
                    }
                }
            } catch (final JSONException ex) {
                responseBean = null;
                ex.printStackTrace();
            }
            return responseBean;
        }
        return null;
    }

    /**
     * Hands a downloaded file to TinkerInstaller, using the model's own patchType. It does nothing
     * unless the file exists and the model reports itself usable.
     */
    public static void installPatch(File patchFile, final HotCheckModel localCheckModel) {
        if (patchFile != null && patchFile.exists() && localCheckModel.isAviliable()) {
            String patchVersion = SharePatchFileUtil.getBaseVersionName(RuntimeEnv
                    .getInstance().getContext());
            List<String> list = localCheckModel.parseTargetVersionNames();
            // The installed base version name must appear in the model's target list. Example:
            // base "2.1.0" against targets ["2.0.0","2.1.0"] proceeds, while a missing base
            // version or an empty list reports code -12 and stops.
            if (TextUtils.isEmpty(patchVersion) || list == null || list.isEmpty() || !list
                    .contains(patchVersion)) {
                MagicianLog.i(TAG, "installPatch : cannot do upgrade patch ," +
                        "this version is not compat");
                MagicianReporter.report(localCheckModel.patchType,
                        "magician_patch_check_fail_code_-12");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("key_raw_patch_path", patchFile
                    .getAbsolutePath());
            bundle.putBoolean("key_need_to_move", true);
            // The MD5 is computed from the file on disk at install time, not taken from the server
            // model.
            bundle.putString("key_md5", SharePatchFileUtil
                    .getLocalFileMd5(patchFile));
            bundle.putLong("file_length", patchFile.length());

            bundle.putString("key_patch_target_version_names", localCheckModel
                    .app_version_names);
            bundle.putInt("key_patch_type", localCheckModel.patchType);
            bundle.putString("key_diff_res_apk_md5", localCheckModel.diff_res_apk_md5);
            TinkerInstaller.onReceiveUpgradePatch(bundle);
        }
    }

    /**
     * Same as the other installPatch, except that the caller supplies the patch type.
     * DefaultHotDownloadCallBack uses this form so that a fallback to type 1 is installed as type
     * 1.
     */
    public static void installPatch(File patchFile, final HotCheckModel localCheckModel, int
            downLoadPatchType) {
        if (patchFile != null && patchFile.exists() && localCheckModel.isAviliable()) {
            String patchVersion = SharePatchFileUtil.getBaseVersionName(RuntimeEnv
                    .getInstance().getContext());
            List<String> list = localCheckModel.parseTargetVersionNames();
            if (TextUtils.isEmpty(patchVersion) || list == null || list.isEmpty() || !list
                    .contains(patchVersion)) {
                MagicianLog.i(TAG, "installPatch : cannot do upgrade patch ," +
                        "this version is not compat");
                MagicianReporter.report(localCheckModel.patchType,
                        "magician_patch_check_fail_code_-12");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("key_raw_patch_path", patchFile
                    .getAbsolutePath());
            bundle.putBoolean("key_need_to_move", true);
            bundle.putString("key_md5", SharePatchFileUtil
                    .getLocalFileMd5(patchFile));
            bundle.putLong("file_length", patchFile.length());

            bundle.putString("key_patch_target_version_names", localCheckModel
                    .app_version_names);
            bundle.putInt("key_patch_type", downLoadPatchType);
            bundle.putString("key_diff_res_apk_md5", localCheckModel.diff_res_apk_md5);
            TinkerInstaller.onReceiveUpgradePatch(bundle);
        }
    }

    /**
     * 请求检测前的参数校验。
     */
    private static boolean validateRequestParams(Map<String, Object> requestParams) {
        // Checks five required keys in order and logs only the first that is missing or empty. For
        // example, an empty authkey fails at the first check even if every other key is missing
        // too.
        boolean isParamsOK = false;
        if (requestParams != null && !requestParams.isEmpty()) {
            if (!requestParams.containsKey("authkey") || TextUtils
                    .isEmpty((String) requestParams.get("authkey"))) {
                MagicianLog.i(TAG, "hot update params check fail : authkey is null");
            } else if (!requestParams.containsKey("appkey") || TextUtils
                    .isEmpty((String) requestParams.get("appkey"))) {
                MagicianLog.i(TAG, "hot update params check fail : appkey is null");
            } else if (!requestParams.containsKey("channel") || TextUtils
                    .isEmpty((String) requestParams.get("channel"))) {
                MagicianLog.i(TAG, "hot update params check fail : app channel is null");
            } else if (!requestParams.containsKey("package_name") || TextUtils
                    .isEmpty((String) requestParams.get("package_name"))) {
                    MagicianLog.i(TAG, "hot update params check fail : packagename is null");
            } else if (!requestParams.containsKey("app_version_name") || TextUtils
                    .isEmpty((String) requestParams.get("app_version_name"))) {
                MagicianLog.i(TAG, "hot update params check fail : app version name is null");
            } else {
                isParamsOK = true;
            }
        } else {
            MagicianLog.i(TAG, "hot update params check fail : params is null");
        }
        return isParamsOK;
    }

    /**
     * Called only from code already running on the main looper, which CountDownTimer needs. Any
     * existing timer is cancelled first, so at most one is pending.
     */
    private static void scheduleCheckTimer() {
        if (checkTimerOpen) {
            cancleCheckTask();
            checkTimer = new CheckTaskTimer();
            checkTimer.start();
            MagicianLog.i(TAG, "addCheckTask");
        }
    }

    /**
     * Stops a pending timer but leaves checkTimerOpen unchanged, so the next finished check arms a
     * new timer.
     */
    public static void cancleCheckTask() {
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }


    /**
     * Registration is posted to the main thread, so networkReceiver is read and written only
     * there. The null check prevents registering twice.
     */
    public static void registerNetworkReceiver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (networkReceiver == null) {
                    networkReceiver = new NetworkChangeReceiver();
                    MagicianLog.i(TAG, "registerNetworkReceiver");
                    // Listens only for Wi-Fi state changes, so a mobile-data connection alone
                    // never triggers the stored check task.
                    RuntimeEnv.getInstance().getContext().registerReceiver(networkReceiver,
                            new IntentFilter("android.net.wifi.STATE_CHANGE"));
                }
            }
        });
    }

    /**
     * Posted like registration, so it runs after any registration already queued on the main
     * thread.
     */
    public static void unRegisterNetWorkReceiver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (networkReceiver != null) {
                    try {
                        MagicianLog.i(TAG, "unRegisterNetWorkReceiver");
                        RuntimeEnv.getInstance().getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * On a Wi-Fi connected broadcast, waits 5 seconds and then resubmits the stored check task,
     * bypassing the 3-minute gate and checkInProgress. receiverDelayPending drops repeated
     * broadcasts during the wait.
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.wifi.STATE_CHANGE")) {
                MagicianLog.i(TAG, "BroadcastReceiver - onReceive action: android.net.wifi.STATE_CHANGE");
                // The "networkInfo" extra carries the NetworkInfo attached to this Wi-Fi
                // broadcast. Only the CONNECTED state proceeds.
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                if (networkInfo != null && NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                    MagicianLog.i(TAG, "BroadcastReceiver - onReceive State: " + networkInfo.getState());
                    MagicianLog.i(TAG, "BroadcastReceiver - onReceive sHotRequestRunnable: " +
                            hotRequestTask);
                    if (!receiverDelayPending) {
                        receiverDelayPending = true;
                        // onReceive runs on the main thread for a receiver registered without a
                        // handler, so this Handler posts the delayed runnable to the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MagicianLog.i(TAG, "BroadcastReceiver - onReceive : isNetConnexted = "
                                        + NetworkUtils.isNetConnected(RuntimeEnv.getInstance()
                                        .getContext()));
                                if (hotRequestTask != null) {
                                    // The listener and any pending timer are dropped before
                                    // resubmitting, so the rerun check is the only pending
                                    // trigger. Its finally re-arms the timer if enabled.
                                    unRegisterNetWorkReceiver();
                                    cancleCheckTask();
                                    synchronized (executor) {
                                        MagicianLog.i(TAG, "BroadcastReceiver - onReceive :submit " +
                                                "sHotRequestRunnable");
                                        // A shut-down executor is replaced before submitting,
                                        // because submitting to it would be rejected.
                                        if (executor.isShutdown()) {
                                            executor = Executors.newSingleThreadExecutor();
                                        }
                                        executor.submit(hotRequestTask);
                                        receiverDelayPending = false;
                                    }
                                }
                            }
                        }, 5 * 1000);
                    }

                }
            }
        }
    }

    /**
     * Both arguments are the same interval and onTick does nothing, so the timer acts as a
     * one-shot delay, by default 14,400,000 ms. The interval is read at construction, so a new
     * value from a response applies from the next timer.
     */
    private static class CheckTaskTimer extends CountDownTimer {
        public CheckTaskTimer() {
            super(TIME_DELAY_CHECKHOTPATCH, TIME_DELAY_CHECKHOTPATCH);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Clears its own reference first, so scheduleCheckTimer starts a new timer instead of
            // cancelling this finished one.
            cancel();
            checkTimer = null;
            // Offline: it waits another full interval instead of running a request that would fail
            // straight away.
            if (!NetworkUtils.isNetConnected(RuntimeEnv.getInstance().getContext())) {
                scheduleCheckTimer();
            } else {
                // Equivalent to "Wi-Fi-only is off, or the device is on Wi-Fi". Example:
                // Wi-Fi-only with mobile data re-arms the timer, while the same setting on Wi-Fi
                // resubmits the task. A submitted task re-arms the timer itself when it finishes.
                if ((onlyTimerForWifi && NetworkUtils.isWifi(RuntimeEnv.getInstance().getContext())) || !onlyTimerForWifi) {
                    if (hotRequestTask != null) {
                        unRegisterNetWorkReceiver();
                        synchronized (executor) {
                            if (executor.isShutdown()) {
                                executor = Executors.newSingleThreadExecutor();
                            }
                            executor.submit(hotRequestTask);
                        }
                    }
                } else {
                    scheduleCheckTimer();
                }
            }
        }
    }

    /**
     * Collects the request parameters. Values other than key and channel are read from the runtime
     * and device at build time.
     */
    public static class HotReuestBuilder implements IProguard {
        String appChannel;
        String appKey;
        String appVersionName;
        int appVersionCode;
        int hotPatchVersionCode;
        String hotPatchVersionName;
        String appFileMd5;
        String magicianId;

        /**
         * app的唯一Key
         *
         * @param appkey app key
         */
        public HotReuestBuilder setAppKey(String appkey) {
            this.appKey = appkey;
            return this;
        }

        /**
         * app 所属的渠道
         *
         * @param appChannel APP的渠道
         */
        public HotReuestBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        /**
         * Builds a new map on each call. appKey or appChannel left unset stays null in the map and
         * fails validateRequestParams.
         */
        public Map<String, Object> build() {
            Map<String, Object> requestParams = new HashMap<>();
            // The authkey parameter comes from RuntimeEnv.channel, not from the appChannel set on
            // this builder.
            requestParams.put("authkey", RuntimeEnv.channel);
            requestParams.put("appkey", appKey);
            requestParams.put("channel", appChannel);
            requestParams.put("package_name", RuntimeEnv.getInstance().getPackageName());

            appVersionName = RuntimeEnv.getInstance().getVersionName();
            requestParams.put("app_version_name", appVersionName);
            appVersionCode = RuntimeEnv.getInstance().getVersionCode();
            requestParams.put("app_version_code", appVersionCode);

            requestParams.put("magician_version_code", RuntimeEnv.magicianVersionCode);
            requestParams.put("magician_version_name", RuntimeEnv.magicianVersionName);

            hotPatchVersionCode = MagicianCompat.getHotPatchVersionCode();
            // Negative hot-patch version codes are sent as 0, and an empty version name is sent as
            // "none", so these keys always carry a value.
            hotPatchVersionCode = hotPatchVersionCode < 0 ? 0 : hotPatchVersionCode;
            requestParams.put("hot_version_code", hotPatchVersionCode);
            hotPatchVersionName = MagicianCompat.getHotPatchVersionName();
            hotPatchVersionName = TextUtils.isEmpty(hotPatchVersionName) ? "none" :
                    hotPatchVersionName;
            requestParams.put("hot_version_name", hotPatchVersionName);

            appFileMd5 = Md5Utils.getApkMd5(RuntimeEnv.getInstance()
                    .getContext());
            requestParams.put("app_file_md5", appFileMd5);

            magicianId = Md5Utils.getMagicianId(RuntimeEnv.getInstance
                    ().getContext());
            requestParams.put("magician_id", magicianId);
            requestParams.put("os_version", Build.VERSION.SDK_INT);
            String phoneModel = Build.BRAND + "_" + Build.MODEL;
            requestParams.put("phone_model", phoneModel);
            requestParams.put("network_type", NetworkUtils.getNetworkType());

            // Concatenates selected fields in a fixed order with no separators: channel, key, app
            // channel, version code, version name, APK MD5, hot version code and name, SDK level,
            // phone model. Numbers are appended as decimal text, for example version code 12 gives
            // "12".
            StringBuilder paramStr = new StringBuilder(RuntimeEnv.channel);
            paramStr.append(appKey).append(appChannel).append(appVersionCode).append
                    (appVersionName).append(appFileMd5).append(hotPatchVersionCode).append
                    (hotPatchVersionName).append(Build.VERSION.SDK_INT).append(phoneModel);
            MagicianLog.d(TAG, "paramStr length:" + paramStr.length());
            // The concatenated string is encoded with XorBase64Codec and sent as the "sign"
            // parameter next to the plain values.
            String paramSign = XorBase64Codec.encode(paramStr.toString());
            MagicianLog.d(TAG, "paramSign:" + paramSign + "   length :" + paramSign
                    .length());
            requestParams.put("sign", paramSign);
            return requestParams;
        }
    }

    /**
     * Executor task for one check. The parameters are rebuilt on every run, so reruns from the
     * timer or receiver send current version values.
     */
    static class CheckRequestTask implements Runnable {
        String appChannel;
        String appKey;
        HotPatchCallback callback;

        CheckRequestTask(String appChannel, String appKey, HotPatchCallback callback) {
            this.appChannel = appChannel;
            this.appKey = appKey;
            this.callback = callback;
        }

        @Override
        public void run() {
            Map<String, Object> requestParams = new HotReuestBuilder().setAppChannel(appChannel)
                    .setAppKey(appKey).build();
            boolean validated = validateRequestParams(requestParams);
            // The default callback wraps the caller's callback, so checkInProgress is updated and
            // an automatic download can start whether or not a caller callback exists.
            HotPatchCallback<HotCheckBean> defaultcallback = new DefaultHotCheckCallBack();
            if (callback != null) {
                ((DefaultHotCheckCallBack) defaultcallback)
                        .setCustomCallBack(callback);
            }
            if (validated)
                requestHotPatchCheck(requestParams, defaultcallback);
            else {
                // Invalid parameters fail at once on the executor thread with ERROR_PARAMS_LESS.
                // No onStart or onFinish is sent and no timer is armed.
                defaultcallback.onFail(HotPatchCallback.ERROR_PARAMS_LESS, 0);
                checkInProgress = false;
            }
        }
    }

    /**
     * T 泛型代表最后成功返回的类型
     * <p>
     * 异步回调，多数经主线程Handler分发。
     */
    public interface HotPatchCallback<T> extends IProguard {

        /**
         * Result codes for onFail. The httpcode argument carries the HTTP status only with
         * ERROR_HTTP_FAIL, where it can be -1 if both download attempts threw. It is 0 otherwise.
         */
        int ERROR_HTTP_FAIL = 1;
        int ERROR_HTTP_ERROR = 2;
        int ERROR_FAIL_MD5 = 3;
        int ERROR_DIR_UNAVAILABLE = 4;
        int ERROR_PATCH_UNSUPPORT = 5;
        int ERROR_PARAMS_LESS = 6;
        int ERROR_NET_UNCONNECT = 7;
        int ERROR_OTHER = -100;

        void onStart();

        void onFail(int resultcode, int httpcode);

        void onSuccess(T successBean);

        void onFinish();
    }

    /**
     * 内部属性的初始化需要外部的参数，因此这里做二次初始化
     */
    static class DefaultHotCheckCallBack implements HotPatchCallback<HotCheckBean> {
        /**
         * The caller's callback, if any. When it is set, every event is forwarded and no automatic
         * download happens.
         */
        private HotPatchCallback customCallBack;

        public void setCustomCallBack(HotPatchCallback callBack) {
            this.customCallBack = callBack;
        }

        @Override
        public void onStart() {
            MagicianLog.i(TAG, "DefaultHotCheckCallBack - onStart");
            if (customCallBack != null) {
                customCallBack.onStart();
            }
        }

        @Override
        public void onFail(int resultcode, int httpcode) {
            MagicianLog.i(TAG, "dev 111 DefaultHotCheckCallBack - onFail ： errorCode @ " +
                    resultcode + " httpcode @ " + httpcode);
            if (customCallBack != null) {
                customCallBack.onFail(resultcode, httpcode);
            }
            // A failed check ends the cycle, so new requests are accepted again once the 3-minute
            // gate has passed.
            checkInProgress = false;
        }

        @Override
        public void onSuccess(HotCheckBean successBean) {
            MagicianLog.i(TAG, "DefaultHotCheckCallBack - onSuccess : " + (successBean == null ?
                    "null" : successBean.toString()));
            if (customCallBack != null) {
                customCallBack.onSuccess(successBean);
            } else if (successBean != null && successBean.isAvailable()) {
                // With no caller callback, an available result starts the download at once.
                // checkInProgress then stays true until the download's onFinish.
                HotPatchManager.downloadHotPatch(successBean.data, null);
            }
            // A caller's own callback decides whether to download, so the check ends here.
            if (customCallBack != null || successBean == null || !successBean.isAvailable()) {
                checkInProgress = false;
            }
        }

        @Override
        public void onFinish() {
            MagicianLog.i(TAG, "DefaultHotCheckCallBack - onFinish");
            if (customCallBack != null) {
                customCallBack.onFinish();
            }
        }
    }

    static class DefaultHotDownloadCallBack implements HotPatchCallback<File> {
        /**
         * Receives forwarded events. When it is itself a DefaultHotDownloadCallBack, it also
         * receives the task type.
         */
        private HotPatchCallback customCallBack;
        private HotCheckModel hotCheckModel;
        protected int downloadPatchType;

        public void setCustomCallBack(HotPatchCallback callBack) {
            this.customCallBack = callBack;
        }

        public DefaultHotDownloadCallBack(HotCheckModel hotCheckModel) {
            this.hotCheckModel = hotCheckModel;
        }

        /**
         * Pushes the type down the chain of wrapped default callbacks, so whichever one installs
         * the file uses the current type.
         */
        void propagateDownloadPatchType(int patchType) {
            this.downloadPatchType = patchType;
            if (customCallBack instanceof DefaultHotDownloadCallBack) {
                ((DefaultHotDownloadCallBack) customCallBack).propagateDownloadPatchType
                        (this.downloadPatchType);
            }
        }

        @Override
        public void onStart() {
            MagicianLog.i(TAG, "DefaultHotDownloadCallBack - onStart");
            if (customCallBack != null) {
                customCallBack.onStart();
            }

        }

        @Override
        public void onFail(int resultcode, int httpcode) {
            MagicianLog.i(TAG, "DefaultHotDownloadCallBack - onFail ： errorCode @ " +
                    resultcode + " httpcode @ " + httpcode);
            if (customCallBack != null) {
                customCallBack.onFail(resultcode, httpcode);
            }
            MagicianLog.i(TAG, "dev DefaultHotCheckCallBack-onFail : errorCode:" +
                            resultcode + " sDownloadFailCount : " + downloadFailCount
                            + " currentTaskType : " + sHotPatchTask.currentTaskType);
            // Fallback rule: an MD5 failure on a type-2 task after at least two validation
            // failures switches to type 1 and starts a new download of the full patch. This
            // happens only if the stored model reports that patch as usable.
            if (resultcode == ERROR_FAIL_MD5 && downloadFailCount >= 2
                    && sHotPatchTask.currentTaskType == 2) {
                //下载失败2次，则下载全量补丁，前提条件是全量补丁可用
                if (sHotPatchTask.hotCheckModel != null && sHotPatchTask.hotCheckModel.isHotPatchAviliable()) {
                    sHotPatchTask.setCurrentTaskType(1);
                    HotPatchManager.downloadHotPatch(sHotPatchTask.hotCheckModel, null);
                }

            }
        }

        @Override
        public void onSuccess(File successBean) {
            MagicianLog.i(TAG, "DefaultHotDownloadCallBack - onSuccess : " +
                    (successBean != null ? successBean.getPath() : "file is null"));
            if (customCallBack != null) {
                customCallBack.onSuccess(successBean);
            } else if (successBean != null && successBean.exists() && hotCheckModel != null) {
                // Installs only without a caller callback, passing the propagated type rather than
                // the model's patchType so that a fallback to type 1 is respected.
                HotPatchManager.installPatch(successBean, hotCheckModel, downloadPatchType);
            }
        }

        @Override
        public void onFinish() {
            MagicianLog.i(TAG, "DefaultHotDownloadCallBack - onFinish");
            if (customCallBack != null) {
                customCallBack.onFinish();
            }
            // Every download path posts onFinish, so this is where a check that led to a download
            // releases checkInProgress.
            checkInProgress = false;
        }
    }

    /**
     * Default interval of the periodic hot patch check timer.
     */
    public static final long DEFAULT_TIME_DELAY_CHECKHOTPATCH = 4 * 60 * 60 * 1000L; // 4 hour

    /**
     * Interval of the periodic hot patch check timer, updated from the check response.
     */
    public static long TIME_DELAY_CHECKHOTPATCH = DEFAULT_TIME_DELAY_CHECKHOTPATCH;
}
