/*
 * Rebuilds a full upgrade APK from a downloaded diff and the installed APK. mergeApk queues
 * mergeFiles on ThreadPool and posts the result back through mainHandler, so the callback always
 * runs on the main thread. mergeFiles removes the channel from the installed APK, applies the diff
 * with CommandExecutorImpl and checks the output MD5. It then writes the old channel and an
 * "apk_from" entry, grants file permissions and deletes the intermediate files. Every step sends a
 * statistics event, and the first failure or exception makes it return null.
 */
package com.jaltetor.upgradecore.engine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.upgradecore.exec.CommandExecutor;
import com.jaltetor.upgradecore.exec.CommandExecutorImpl;
import com.jaltetor.upgradecore.statistics.EventReporter;
import com.leon.channel.reader.ChannelReader;
import com.leon.channel.writer.ChannelWriter;
import com.leon.channel.writer.IdValueWriter;

import java.io.File;
import com.torvivik.common.Md5Utils;

/**
 * 合并apk
 */

public class ApkMerger {

    private static final String TAG = ApkMerger.class.getSimpleName();

    /**
     * Both methods are invoked on the main thread.
     */
    public interface MergeCallback {
        void onSuccess(File file);

        void onFailure();
    }

    /**
     * Bound to the main looper so results leave the pool thread before reaching the callback.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void mergeApk(final File diffFile, final String fullApkMd5, final MergeCallback callback) {
        EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_start");
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Blocking work runs here on the pool thread.
                final File upgradeApk = mergeFiles(diffFile, fullApkMd5);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and a file that no longer exists are both reported as
                        // failure.
                        if (upgradeApk != null && upgradeApk.exists()) {
                            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_success");
                            if (callback != null) {
                                callback.onSuccess(upgradeApk);
                            }
                        } else {
                            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure");
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Intermediate and final files are written in diffFile's directory under fixed names, so a
     * later merge reuses the same paths.
     */
    private static File mergeFiles(File diffFile, String fullApkMd5) {
        File upgradeApk = null;
        if (diffFile == null || !diffFile.exists()) {
            LogUtils.e(TAG, diffFile + " not exists");
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_diff_file_not_exist");
            return null;
        }

        if (TextUtils.isEmpty(fullApkMd5)) {
            LogUtils.e(TAG, diffFile + "fullApkMd5 is null");
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_full_file_md5_null");
            return null;
        }

        LogUtils.d(TAG, "diffFile : " + diffFile.getAbsolutePath());
        LogUtils.d(TAG, "fullApkMd5 : " + fullApkMd5);

        try {
            //读取旧包渠道
            File installedApk = new File(CommonUtil.getInstalledApkPath());
            String channel = ChannelReader.getChannel(installedApk);
            if (TextUtils.isEmpty(channel)) {
                LogUtils.e(TAG, "read installed apk channel failed, channel:" + channel);
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_read_installed_apk_channel_failed");
                return null;
            }

            //移除安装包原始渠道
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_start_remove_channel");
            File cleanApk = new File(diffFile.getParent(), "remove_channel_base.apk");
            // The diff is applied to this channel-free copy, not to the installed file itself.
            boolean removeChannelResult = ChannelWriter.removeChannel(installedApk, cleanApk);
            if (!removeChannelResult) {
                LogUtils.e(TAG, "remove installed apk channel failed");
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_remove_channel_failed");
                return null;
            }
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_remove_channel_success");

            //合并新包
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_start_update_apk");
            long startTime = System.currentTimeMillis();
            LogUtils.i(TAG, "start merge update apk");
            CommandExecutor executor = new CommandExecutorImpl();
            File outputApk = new File(diffFile.getParent(), "upgrade_base.apk");
            // Arguments are base, patch and output, in that order. Whether the patch worked is
            // judged only by the MD5 check below.
            executor.execute(cleanApk.getAbsolutePath(), diffFile.getAbsolutePath(), outputApk.getAbsolutePath());

            long endTime = System.currentTimeMillis();
            long takeTime = endTime - startTime;
            LogUtils.i(TAG, "end merge update apk, costTime:" + takeTime);

            String md5 = Md5Utils.md5File(outputApk);
            // The match is exact and case-sensitive against the server value; an empty hash also
            // fails.
            if (TextUtils.isEmpty(md5) || !md5.equals(fullApkMd5)) {
                //md5校验失败
                LogUtils.e(TAG, "UpgradeApk size:" + outputApk.length() + " md5:" + md5);
                LogUtils.e(TAG, "fullApkMd5 md5:" + fullApkMd5);
                LogUtils.e(TAG, "check update apk md5 failed");
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_check_update_apk_md5_failed");
                return null;
            }
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_update_apk_success");

            //写入渠道
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_start_write_channel");
            // For example, channel "abc" gives "abc-upgrade_base.apk" next to the diff.
            String fileName = channel + "-" + outputApk.getName();
            upgradeApk = new File(diffFile.getParent(), fileName);
            boolean writeChannelResult = ChannelWriter.addChannel(outputApk, upgradeApk, channel);
            if (!writeChannelResult) {
                LogUtils.e(TAG, "upgrade apk write channel failed");
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_write_channel_failed");
                return null;
            }
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_write_channel_success");

            //写入更新包信息
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_start_write_update_info");
            // The same file is passed as source and destination, so the entry is added to
            // upgradeApk itself.
            boolean writeUpdateInfoResult = IdValueWriter.addIdValue(upgradeApk, upgradeApk, "apk_from", "diff");
            if (!writeUpdateInfoResult) {
                LogUtils.e(TAG, "upgrade apk write channel failed");
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_write_update_info_failed");
                return null;
            }
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_write_update_info_success");

            //赋予文件权限
            boolean isSuccess = FileUtil.grantFilePermission(upgradeApk.getAbsolutePath());
            if (!isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_add_permission_failed");
                return null;
            }
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_add_permission_success");

            //删除合成包原文件
            FileUtil.deleteFile(diffFile);
            FileUtil.deleteFile(cleanApk);
            FileUtil.deleteFile(outputApk);

            LogUtils.i(TAG, "merge apk success , FileName:" + upgradeApk.getName());

        } catch (Exception e) {
            // Reset because upgradeApk may already point at a half-written file when a later step
            // throws.
            upgradeApk = null;
            e.printStackTrace();
            LogUtils.e(TAG, "merge apk failed for unknow reason, Exception:" + e.toString());
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_unknow_reason");
        }
        return upgradeApk;

    }
}
