/*
 * Downloads an APK through the system DownloadManager into an "appDownload" folder and reports
 * progress to a WebView page by calling its JavaScript downloadChange function. startDownload
 * stores the file name, tag, key and download id in static fields, then registers a
 * DownloadObserver on the downloads content URI. Each change notification queries that id and
 * posts a progress object while the download is incomplete. Once the sizes match, it waits 500 ms,
 * passes the file to PackageUtils2.installApkFromPath, saves the final state in SharedPrefs and
 * posts a completion object. Only one observer is registered at a time, and a new download
 * overwrites the previous download's id, tag and key.
 */
package com.torvivik.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.torvivik.bean.DownloadChange;
import com.torvivik.common.PackageUtils2;
import com.torvivik.common.SharedPrefs;
import com.torvivik.config.AppConstants;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.WlbStatisticHelper;

import java.io.File;

public class DownloadHelper {


    /**
     * Id returned by enqueue for the latest download; every observer query filters on it.
     */
    private static long downloadId = 0L;
    /**
     * Tag and key are copied unchanged into every DownloadChange sent to the page.
     */
    private static String downloadTag;
    private static String downloadKey;
    private static final int MAX_PERCENT = 100;
    /**
     * Status codes sent to the page: "9" marks a finished download and "2" marks one still in
     * progress.
     */
    private static final String TYPE_DOWNLOAD_CODE = "9";
    private static final String STATUS_PROGRESS_CODE = "2";
    private static final String SUCCESS_CODE = "1";
    /**
     * The single live observer; release() clears it only while it still points at the releasing
     * instance.
     */
    private static DownloadObserver observer;
    /**
     * The posted runnables read this field when they run, not when they are posted, so they send
     * whichever change was stored last.
     */
    private static DownloadChange lastChange;
    /**
     * Registered with notifyForDescendants set to true, so a change to any download row under this
     * URI triggers onChange.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    /**
     * Sanitized file name, kept so the completion check can rebuild the same path.
     */
    private static String apkFileName;

    /**
     * Returns silently if any argument is null or empty, and every failure inside is caught and
     * printed, so the caller gets no error signal.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void startDownload(final Context context, String url, String tag, String key, WebView webView) {
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(tag) || TextUtils.isEmpty(key) || webView == null) {
            return;
        }
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Example: for ".../app.apk?v=2" the last segment is "app.apk?v=2", and toSafeFileName
            // turns it into "app.apk_v=2".
            String fileName = FileUtils.toSafeFileName(url.substring(url.lastIndexOf("/") + 1));
            String absolutePath = StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "appDownload") + File.separator + fileName;
            // A leftover file with the same name is deleted first, so an older file cannot satisfy
            // the completion check that tests this path.
            if (FileUtils.fileExists(absolutePath)) {
                File file = new File(absolutePath);
                if (file != null) {
                    file.delete();
                }
            }
            apkFileName = fileName;
            downloadTag = tag;
            downloadKey = key;
            SharedPrefs.putString(AppConstants.IntentExtras.FILENAME, fileName);
            // The completion check rebuilds the path with StorageUtil.getDirAbsolutePath and the
            // same "appDownload" name, so both must resolve to the same directory.
            request.setDestinationInExternalFilesDir(ActivityTracker.getApplication(), "appDownload", fileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            // The id is stored before the observer is registered, so the first notification
            // already queries the right row.
            downloadId = downloadManager.enqueue(request);
            // Unregisters the previous observer, so only one observer sends updates to a WebView.
            if (observer != null) {
                observer.release();
            }
            // With a null handler, onChange is not delivered on the main thread, which is why
            // every WebView call below is posted to the view.
            observer = new DownloadObserver(null, context, webView);
            context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class DownloadObserver extends ContentObserver {
        /**
         * Ensures the install and the final callback happen once, even when several delayed checks
         * are queued by repeated notifications.
         */
        private boolean notified = false;
        private Context context;
        private WebView webView;

        public DownloadObserver(Handler handler, Context context, WebView webView) {
            super(handler);
            this.context = context;
            this.webView = webView;
        }

        /**
         * The identity check means releasing an older observer never clears a newer one from the
         * static field.
         */
        private void release() {
            context.getContentResolver().unregisterContentObserver(this);
            if (observer == this) {
                observer = null;
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every notification queries the download again by id instead of reading the changed
            // URI, so unrelated download rows also trigger this query.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    // A failed download unregisters the observer, but the row is still processed
                    // below during this call.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        release();
                    }
                    int columnTotalSize = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int columnDownloadSize = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int totalSize = cursor.getInt(columnTotalSize);
                    int downloadSize = cursor.getInt(columnDownloadSize);
                    // Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25. With 0 of 0
                    // bytes the float division yields NaN rather than throwing, and Math.round
                    // returns 0.
                    int percent = Math.round(downloadSize / (float) totalSize * MAX_PERCENT);
                    // The download counts as in progress until both sizes are positive and the
                    // downloaded bytes reach the total.
                    if (downloadSize <= 0 || totalSize <= 0 || downloadSize < totalSize) { // 下载中;
                        lastChange = new DownloadChange(downloadTag, STATUS_PROGRESS_CODE, percent, downloadKey, "1");
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    try {
                                        // The JSON is placed inside a single-quoted JavaScript
                                        // string, so the page receives text that it must parse.
                                        webView.loadUrl("javascript:downloadChange('" + JSONObject.toJSONString(lastChange) + "')");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // Each completion notification queues another delayed check; all of them
                        // are guarded by the notified flag.
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String absolutePath=StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "appDownload") + File.separator + apkFileName;
                                // If the file is not on disk yet, this check does nothing, and
                                // only a later notification can queue another one.
                                if(!notified && FileUtils.fileExists(absolutePath)){
                                    notified=true;
                                    release();
                                    WlbStatisticHelper.onEvent("xqrw_45");
                                    if(FileUtils.fileExists(absolutePath)){
                                        PackageUtils2.installApkFromPath(context,absolutePath);
                                    }
                                    // The final change carries code "9" with the percent computed
                                    // above, which is 100 when the sizes match.
                                    lastChange = new DownloadChange(downloadTag, TYPE_DOWNLOAD_CODE, percent, downloadKey, "1");
                                    // Persisted under "download_data", so the finished state can
                                    // be read after this observer is gone.
                                    SharedPrefs.putString("download_data",JSONObject.toJSONString(lastChange));
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (webView != null) {
                                                try {
                                                    webView.loadUrl("javascript:downloadChange('" + JSONObject.toJSONString(lastChange) + "')");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        },500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


    }


}
