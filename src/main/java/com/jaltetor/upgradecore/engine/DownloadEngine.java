/*
 * Drives an app-upgrade download from a server response to an installed APK or a prompt.
 * startUpdate picks between installing an already-downloaded file, showing a non-wifi dialog, or
 * handleDownload. handleDownload clears the OkGo download records on a version bump off the main
 * thread, then tries the diff package first when a diff URL exists. Failures there fall back
 * through chooseDownloadMode to the full package, with at most one retry each. Every terminal path
 * reports to UpgradeCallbackDispatcher, and error paths also call resetPendingDialog, which flips
 * the shared static dialogState and runs any queued pendingDialog on the main thread.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.torvivik.common.Md5Utils;
import com.torvivik.util.NetworkUtils2;
import com.torvivik.util.NumberParser;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.cache.IgnoreStatusUtil;
import com.jaltetor.upgradecore.cache.InstalledApkUtil;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.dialog.DialogRequest;
import com.jaltetor.upgradecore.listener.AbstractFileCallback;
import com.jaltetor.upgradecore.listener.SimpleCallback;
import com.jaltetor.upgradecore.statistics.UpgradeStatsReporter;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;

import java.io.File;

public class DownloadEngine {

    /**
     * Shared across instances: starts at -1, becomes 0 when the manual-check transition dialog is
     * launched, and 1 once resetPendingDialog runs on a failure or after a merge.
     */
    public static int dialogState = -1;
    /**
     * Lets download callbacks and worker-thread code post toasts and the pending dialog onto the
     * UI thread; it is re-created lazily wherever it is used.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 正式下载流程
     *
     * @param response   请求upgrade接口，返回的数据
     */
    public void startUpdate(final Context context, final UnityUpdateResponse response) {
        // Missing input ends the flow with error 603 instead of throwing; nothing is downloaded.
        if (context == null || response == null) {
            UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
        } else if (InstalledApkUtil.installIfDownloaded(response)) {
            LogUtils.d("DownLoadEngine", "target apk is reday and be installed");
            UpgradeCallbackDispatcher.notifyFinishUpgrade();
        } else if (!NetworkUtils2.isWifiConnected(context.getApplicationContext())) {
            //非wifi状态，显示下载提示弹框
            LogUtils.d("DownLoadEngine", "there is not wifi");
            // Without wifi the download is left to DialogManager; with wifi handleDownload runs
            // with from = 3, which allows the single retry.
            DialogManager.showNotWifiDialog(context, response);
        } else {
            //wifi状态，按正常下载流程处理
            handleDownload(context, response, 3);
        }
    }

    /**
     * A one-shot callback queued by other code; resetPendingDialog runs it once on the main thread
     * and then clears it.
     */
    public static SimpleCallback pendingDialog;

    /**
     * 重置挂起的弹框
     */
    private void resetPendingDialog() {
        // Set synchronously, before the post, so readers of dialogState see 1 even while the
        // callback is still queued.
        dialogState = 1;
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingDialog != null) {
                    pendingDialog.onCallback();
                    // Nulling after the call makes each queued callback fire at most once, even if
                    // several error paths reset in turn.
                    pendingDialog = null;
                }
            }
        });
    }

    /**
     * 处理下载逻辑，主要包括判断使用那种方式下载
     */
    public void handleDownload(final Context context, final UnityUpdateResponse response, int from) {
        if (response == null) {
            UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            return;
        }
        LogUtils.d("DownLoadEngine", "deal download,from is " + from);
        final boolean useDiff;
        // from decides useDiff, which means "one more attempt is allowed": 1 and 3 get a retry,
        // while 2, 4 and any other value do not.
        switch (from) {
            case 4:
                useDiff = false;
                break;
            case 1:
            case 3:
                useDiff = true;
                break;
            case 2:
                //该版本已处理过时直接结束，否则记录后继续下载
                if (IgnoreStatusUtil.getIgnoreDownloadStatus(response.getUser_version())) {
                    UpgradeCallbackDispatcher.notifyFinishUpgrade();
                    return;
                }
                // The mark is written before downloading, so a second call with from = 2 for the
                // same user_version finishes immediately, even if this download later fails.
                IgnoreStatusUtil.setIgnoreDownloadStatus(response.getUser_version(), true);
                useDiff = false;
                break;
            default:
                useDiff = false;
                break;
        }
        // The database clear, file hashing and dispatch run on the pool thread rather than the
        // caller's thread.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                int lastVersion = SPUtil.getValue("lastVersionCode", 0);
                // 如果版本更新，无论是强制升级还是静默升级，都需要清空okgo数据库
                if (NumberParser.parseIntValue(response.getVersion()) > lastVersion) {
                    OkDownload okDownload = OkDownload.getInstance();
                    // Persisted tasks are first loaded into OkDownload so removeAll sees them too;
                    // removeAll(true) also deletes their downloaded files.
                    OkDownload.restore(DownloadManager.getInstance().getAll());
                    okDownload.removeAll(true);
                    SPUtil.setValue("lastVersionCode", NumberParser.parseIntValue(response.getVersion()));
                    LogUtils.d("DownLoadEngine", "clear okgo，version is " + response.getVersion() + " ,lastVersionCode is " + lastVersion);
                }
                // Shown before the download starts, and only for manual checks; the later
                // dialogState and pendingDialog updates depend on this order.
                startInstallDialog(response.isFromManualCheck(), context);
                // A non-empty diff URL sends the flow to the diff path even when useDiff is false,
                // for example with from = 4.
                if (!TextUtils.isEmpty(response.getDiff_downurl())) {
                    downloadDiffPackage(context, response, useDiff, from);
                } else {
                    downloadFullPackage(context, response, useDiff, from);
                }
            }
        });
    }

    /**
     * 启动安装的转场弹框
     */
    private void startInstallDialog(boolean isFromManualCheck, Context context) {
        // Automatic checks get no transition dialog and dialogState is left unchanged.
        if (!isFromManualCheck || context == null) {
            return;
        }
        dialogState = 0;
        DialogRequest dialogRequest = new DialogRequest();
        Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
        // NEW_TASK is needed because the context may not be an Activity and this runs off the UI
        // thread. NO_HISTORY keeps the dialog out of the back stack once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("type", dialogRequest);
        context.startActivity(intent);
    }

    private void downloadDiffPackage(final Context context, final UnityUpdateResponse response, final boolean useDiff, final int from) {
        LogUtils.d("DownLoadEngine", "start download diff package");
        final String diff_downurl = response.getDiff_downurl();
        final String diffMd5 = response.getDiff_file_md5();

        // The connectivity check is repeated here because retries re-enter this method later;
        // losing the network ends with 601 and no fallback to the full package.
        if (!NetworkUtils2.isNetworkConnected(CommonUtil.getContext())) {
            //网络错误，仅手动检查时显示提示信息
            LogUtils.e("DownLoadEngine", "download net error");
            resetPendingDialog();
            showRequestErrorToast(response.isFromManualCheck());
            UpgradeCallbackDispatcher.notifyErrorUpgrade(601, "\u7f51\u7edc\u9519\u8bef");
            return;
        }

        // A missing diff URL or MD5 ends with 604 rather than falling back to the full package.
        if (TextUtils.isEmpty(diff_downurl) || TextUtils.isEmpty(diffMd5)) {
            LogUtils.e("DownLoadEngine", "download url or md5 error");
            resetPendingDialog();
            UpgradeCallbackDispatcher.notifyErrorUpgrade(604, "url\u6216\u8005md5\u9519\u8bef");
            return;
        }
        //如果分包下载地址不为空，先去下载分包
        UpgradeStatsReporter.reportDownloadStart(response.isFromManualCheck(), true);
        // Callbacks re-enter downloadDiffPackage or chooseDownloadMode, so the whole chain
        // continues asynchronously from this call.
        UpdateNetHelper.downloadDexUpdate(diff_downurl, diffMd5, new AbstractFileCallback<File>() {
            @Override
            public void onFileResult(File file, Progress netResponse) {
                if (file != null && file.exists()) {
                    //分包下载成功
                    LogUtils.d("DownLoadEngine", "download dex finished, file is exist");
                    UpgradeStatsReporter.reportDownloadFinish(response.isFromManualCheck(), true, true);
                    // The comparison ignores case, so upper- or lower-case hex from the server
                    // both match.
                    if (diffMd5.equalsIgnoreCase(Md5Utils.md5File(file))) {
                        //md5校验通过
                        LogUtils.d("DownLoadEngine", "download dex finished,and detection pass");
                        UpgradeStatsReporter.reportDownloadCheck(true, true);
                        // The merged output is checked against getDiff_check_merge_md5 inside
                        // ApkMerger. On failure the diff path is dropped for the normal
                        // full-package choice, with no diff retry.
                        ApkMerger.mergeApk(file, response.getDiff_check_merge_md5(), new ApkMerger.MergeCallback() {
                            @Override
                            public void onFailure() {
                                //合包失败
                                LogUtils.d("DownLoadEngine", "merge faild");
                                //走普通下载流程
                                chooseDownloadMode(context, response, from);
                            }

                            @Override
                            public void onSuccess(File mergeFile) {
                                //合包成功
                                resetPendingDialog();
                                // Records the merged APK path under the diff MD5 key, not the
                                // merged file's own MD5.
                                SPUtil.setValue(diffMd5, mergeFile.getAbsolutePath());
                                // from 1 and 2 get a dialog in download state 1 instead of
                                // installing, and no finish is reported here. Other values install
                                // and finish at once.
                                if (from == 1 || from == 2) {
                                    LogUtils.d("DownLoadEngine", "merge dex finish,  show dialog");
                                    DialogManager.dispatchByDownloadState(context, response, 1);
                                    return;
                                }
                                LogUtils.d("DownLoadEngine", "merge dex finish, start install");
                                ApkInstaller.installApk(CommonUtil.getContext(), mergeFile);
                                UpgradeCallbackDispatcher.notifyFinishUpgrade();
                            }
                        });
                    } else {
                        //md5校验失败，重新下载分包或走普通下载流程
                        LogUtils.d("DownLoadEngine", "download dex finished,and detection failed");
                        UpgradeStatsReporter.reportDownloadCheck(true, false);
                        // Example for from = 3: the first failure retries the diff with useDiff
                        // false; a second failure goes to chooseDownloadMode, which starts the
                        // full package with one retry of its own.
                        if (useDiff) {
                            downloadDiffPackage(context, response, false, from);
                        } else {
                            chooseDownloadMode(context, response, from);
                        }
                    }
                } else {
                    //分包下载失败，重新下载分包或走普通下载流程
                    LogUtils.d("DownLoadEngine", "download dex finished, file is not exist");
                    UpgradeStatsReporter.reportDownloadFinish(response.isFromManualCheck(), true, false);
                    if (useDiff) {
                        downloadDiffPackage(context, response, false, from);
                    } else {
                        chooseDownloadMode(context, response, from);
                    }
                }
            }

            @Override
            public void onError(Progress netResponse) {
                //分包下载失败，重新下载分包或走普通下载流程
                LogUtils.e("DownLoadEngine", "download dex is error");
                UpgradeStatsReporter.reportDownloadFinish(response.isFromManualCheck(), true, false);
                if (useDiff) {
                    downloadDiffPackage(context, response, false, from);
                } else {
                    chooseDownloadMode(context, response, from);
                }
            }
        });
    }

    /**
     * The toast appears only for manual checks and is posted because this can be reached from
     * download callbacks or the pool thread.
     */
    private void showRequestErrorToast(final boolean isFromManualCheck) {
        if (isFromManualCheck) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_download_request_error));
                }
            });
        }
    }

    /**
     * 分包流程未成功时，按下载类型和大小上限决定是否下载全量包
     */
    private void chooseDownloadMode(final Context context, final UnityUpdateResponse response, int from) {
        // Needs no null check in the current callers, but still resets the pending dialog so the
        // queued callback is not stranded.
        if (response == null) {
            resetPendingDialog();
            UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            return;
        }

        // from 1 and 3 always fall back to the full package with one retry, and from 4 without
        // one; the size ceiling below applies only to 2 and other values.
        if (from == 3 ||
                from == 1) {
            downloadFullPackage(context, response, true, from);
            return;
        }
        if (from == 4) {
            downloadFullPackage(context, response, false, from);
            return;
        }

        // A ceiling of exactly 0 disables the size limit.
        float diff_g_ceil = response.getDiff_g_ceil();
        if (diff_g_ceil == 0) {
            //未设置大小上限时，直接下载全量包
            downloadFullPackage(context, response, false, from);
        } else {
            //全量包和分包大小之和超过上限时，不再下载
            long fileSize = Long.valueOf(response.getFilesize());
            long diff_fileSize = response.getDiff_filesize();
            // The ceiling is in millions of bytes. Example: ceiling 1.5 gives 1,500,000; diff
            // 400,000 plus full 1,200,000 is 1,600,000, which is over, so the upgrade ends as
            // finished rather than as an error.
            if (diff_fileSize + fileSize > diff_g_ceil * 1000 * 1000) {
                resetPendingDialog();
                UpgradeCallbackDispatcher.notifyFinishUpgrade();
            } else {
                //没有超过上限，下载全量包
                downloadFullPackage(context, response, false, from);
            }
        }
    }

    /**
     * 下载全量包
     */
    private void downloadFullPackage(final Context context, final UnityUpdateResponse response, final boolean useDiff, final int from) {
        // Reached from handleDownload when there is no diff URL, from chooseDownloadMode, or from
        // its own retry with useDiff false.
        LogUtils.d("DownLoadEngine", "start download full package");
        final String downurl = response.getDownurl();
        final String md5 = response.getMd5();

        // Same guard as the diff path: no network ends the flow with 601 and a manual-check toast,
        // and no retry.
        if (!NetworkUtils2.isNetworkConnected(CommonUtil.getContext())) {
            //网络错误，仅手动检查时显示提示信息
            LogUtils.e("DownLoadEngine", "download net error");
            resetPendingDialog();
            showRequestErrorToast(response.isFromManualCheck());
            UpgradeCallbackDispatcher.notifyErrorUpgrade(601, "\u7f51\u7edc\u9519\u8bef");
            return;
        }
        // Empty URL or MD5 ends with 604 before any statistics are reported.
        if (TextUtils.isEmpty(downurl) || TextUtils.isEmpty(md5)) {
            LogUtils.e("DownLoadEngine", "download url or md5 error");
            resetPendingDialog();
            UpgradeCallbackDispatcher.notifyErrorUpgrade(604, "url\u6216\u8005md5\u9519\u8bef");
            return;
        }

        UpgradeStatsReporter.reportDownloadStart(response.isFromManualCheck(), false);
        // The bare file from a successful download is still MD5-checked here before it is
        // installed or offered.
        UpdateNetHelper.downloadFullUpdate(downurl, md5, new AbstractFileCallback<File>() {
            @Override
            public void onFileResult(File file, Progress netResponse) {
                if (file != null && file.exists()) {
                    //下载成功
                    LogUtils.d("DownLoadEngine", "download full finished, file is exist");
                    UpgradeStatsReporter.reportDownloadFinish(response.isFromManualCheck(), false, true);
                    // A wrong hash counts as a failure even though the file exists: it gets one
                    // retry if allowed, else error 606.
                    if (md5.equalsIgnoreCase(Md5Utils.md5File(file))) {
                        //md5校验成功
                        LogUtils.d("DownLoadEngine", "download full finished,and detection pass");
                        UpgradeStatsReporter.reportDownloadCheck(false, true);
                        // Stores the path under the MD5 key so a later run can locate the finished
                        // file.
                        SPUtil.setValue(md5, file.getAbsolutePath());
                        //from为1或2时弹框提示，否则直接安装
                        if (from == 1 ||
                                from == 2) {
                            LogUtils.d("DownLoadEngine", "download full finish, show dialog");
                            // The return skips install and notifyFinishUpgrade; for from 1 and 2
                            // the dialog flow ends the upgrade instead.
                            DialogManager.dispatchByDownloadState(context, response, 1);
                            return;
                        }
                        LogUtils.d("DownLoadEngine", "download full finish,start install");
                        ApkInstaller.installApk(CommonUtil.getContext(), file);
                        UpgradeCallbackDispatcher.notifyFinishUpgrade();
                    } else {
                        //md5校验失败，再尝试下载
                        LogUtils.d("DownLoadEngine", "download full finished,and detection failed");
                        UpgradeStatsReporter.reportDownloadCheck(false, false);
                        // useDiff true allows exactly one more full download, because the retry
                        // passes false. A second failure ends with 606 or 605.
                        if (useDiff) {
                            downloadFullPackage(context, response, false, from);
                        } else {
                            // Terminal failure: reset the pending dialog, toast only for manual
                            // checks, then report the error.
                            resetPendingDialog();
                            showDownloadErrorToast(response.isFromManualCheck());
                            UpgradeCallbackDispatcher.notifyErrorUpgrade(606, "md5\u6821\u9a8c\u5931\u8d25");
                        }
                    }
                } else {
                    //下载失败，再尝试下载
                    LogUtils.d("DownLoadEngine", "download dex finished, file is not exist");
                    UpgradeStatsReporter.reportDownloadFinish(response.isFromManualCheck(), false, false);
                    if (useDiff) {
                        downloadFullPackage(context, response, false, from);
                    } else {
                        resetPendingDialog();
                        showDownloadErrorToast(response.isFromManualCheck());
                        UpgradeCallbackDispatcher.notifyErrorUpgrade(605, "\u4e0b\u8f7d\u65b0\u5305\u5931\u8d25");
                    }
                }
            }

            @Override
            public void onError(Progress netResponse) {
                //下载失败，再尝试下载
                LogUtils.e("DownLoadEngine", "download full is error");
                // Transport errors are treated like a missing file: same retry rule and the same
                // code 605.
                UpgradeStatsReporter.reportDownloadFinish(response.isFromManualCheck(), false, false);
                if (useDiff) {
                    downloadFullPackage(context, response, false, from);
                } else {
                    resetPendingDialog();
                    showDownloadErrorToast(response.isFromManualCheck());
                    UpgradeCallbackDispatcher.notifyErrorUpgrade(605, "\u4e0b\u8f7d\u65b0\u5305\u5931\u8d25");
                }
            }
        });
    }

    /**
     * 弹出全量包下载失败的toast，仅手动检查时显示
     */
    private void showDownloadErrorToast(boolean isFromManualCheck) {
        // Mirrors showRequestErrorToast but with a different message string; it is shown only for
        // manual checks and is posted to the main thread.
        if (isFromManualCheck) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_download_error));
                }
            });
        }
    }
}
