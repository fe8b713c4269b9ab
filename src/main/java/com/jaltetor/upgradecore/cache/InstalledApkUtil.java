/*
 * Tracks the installed APK and reuses update packages that were already downloaded. A background
 * check hashes the installed APK. When that hash differs from the stored one, it stores the new
 * hash, stores the hash of a copy with its id-values removed, and reports whether the APK came
 * from a diff or a full package. getCachedFile maps a response's diff MD5, and then its full MD5,
 * to a stored file path. installIfDownloaded and hasCachedFile both go through it and act only on
 * a file that exists.
 */
package com.jaltetor.upgradecore.cache;

import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.engine.ApkInstaller;
import com.jaltetor.upgradecore.statistics.EventReporter;
import com.leon.channel.reader.IdValueReader;
import com.leon.channel.writer.IdValueWriter;

import java.io.File;
import com.torvivik.common.Md5Utils;

/**
 * 已安装的缓存文件操作工具
 */
public class InstalledApkUtil {

    private static final String TAG = InstalledApkUtil.class.getSimpleName();

    /**
     * 异步检查已安装包的md5是否变化，若变化，记录新的md5并上报安装包来源
     */
    public static void checkInstalledApkChange() {
        // Runs on its own thread, and any exception is only printed. A failure partway through
        // leaves in place whatever keys were already written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "AsyncCheckInstalledApkChange() start");
                    File installedApk = new File(CommonUtil.getInstalledApkPath());
                    String newMd5 = Md5Utils.md5File(installedApk);
                    // An empty hash skips all work. An unchanged hash also does nothing, so the
                    // stripping and the event report happen once for each distinct installed APK.
                    if (!TextUtils.isEmpty(newMd5) &&
                            !newMd5.equals(SPUtil.getValue("key_installed_apk_md5", ""))) {
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() It's first time init from installed");
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() key_installed_apk_md5 : " + newMd5);
                        SPUtil.setValue("key_installed_apk_md5", newMd5);
                        String oldMd5 = SPUtil.getValue("key_remove_extra_string_installed_apk_md5", "");
                        // The old stripped hash is removed before it is recomputed, so a failed
                        // strip leaves no stale value behind.
                        if (!TextUtils.isEmpty(oldMd5)) {
                            SPUtil.remove("key_remove_extra_string_installed_apk_md5");
                        }
                        String name = "remove_extra_string_" + installedApk.getName();
                        File installedApkCache = new File(CommonUtil.getContext().getFilesDir(), name);
                        // When the write fails, no stripped hash is stored and the key stays
                        // removed.
                        boolean result = IdValueWriter.removeAllIdValues(installedApk, installedApkCache);
                        if (result) {
                            newMd5 = Md5Utils.md5File(installedApkCache);
                            SPUtil.setValue("key_remove_extra_string_installed_apk_md5", newMd5);
                            LogUtils.d(TAG, "AsyncCheckInstalledApkChange() key_remove_extra_string_installed_apk_md5 : " + newMd5);
                        }
                        //如果临时文件存在，就删除
                        if (installedApkCache.exists()) {
                            FileUtil.deleteFile(installedApkCache);
                        }
                        // Reads the apk_from id-value from the installed APK itself, not from the
                        // stripped copy, which no longer carries id-values.
                        String apkFrom = IdValueReader.getStringValueById(installedApk, "apk_from");
                        if ("diff".equals(apkFrom)) {
                            LogUtils.d(TAG, "AsyncCheckInstalledApkChange() apk from diff");
                            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_init_apk_from_diff");
                        } else if ("full".equals(apkFrom)) {
                            LogUtils.d(TAG, "AsyncCheckInstalledApkChange() apk from full");
                            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_init_apk_from_full");
                        } else {
                            LogUtils.d(TAG, "AsyncCheckInstalledApkChange() apk from unknow");
                            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_init_apk_from_full");
                        }
                        long costTime = System.currentTimeMillis() - startTime;
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() end  costTime: " + costTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true as soon as the installer is started for an existing cached file. It does not
     * tell whether installation finished.
     */
    public static boolean installIfDownloaded(UnityUpdateResponse response) {
        boolean isInstalled = false;
        File targetFile = getCachedFile(response);
        if (targetFile != null && targetFile.exists()) {
            ApkInstaller.installApk(CommonUtil.getContext(), targetFile);
            isInstalled = true;
        }
        return isInstalled;
    }

    /**
     * The diff MD5 wins: if it maps to a stored path, that path is returned even when the file is
     * gone, and the full MD5 is not tried. For example, diff MD5 "a" stored as "/x/p.apk" returns
     * that file. Returns null for a null response or when neither MD5 has a stored path.
     */
    public static File getCachedFile(UnityUpdateResponse response) {
        File targetFile = null;
        if (response != null) {
            String md5 = response.getDiff_file_md5();
            if (!TextUtils.isEmpty(md5)) {
                String filePath = SPUtil.getValue(md5, "");
                if (!TextUtils.isEmpty(filePath)) {
                    targetFile = new File(filePath);
                    return targetFile;
                }
            }
            md5 = response.getMd5();
            if (!TextUtils.isEmpty(md5)) {
                String filePath = SPUtil.getValue(md5, "");
                if (!TextUtils.isEmpty(filePath)) {
                    targetFile = new File(filePath);
                }
            }
        }
        return targetFile;
    }

    /**
     * Runs the same lookup as installIfDownloaded but installs nothing.
     */
    public static boolean hasCachedFile(UnityUpdateResponse response) {
        boolean hasCachedFile = false;
        File targetFile = getCachedFile(response);
        if (targetFile != null && targetFile.exists()) {
            hasCachedFile = true;
        }
        return hasCachedFile;
    }

}
