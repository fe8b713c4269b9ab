/*
 * Stores two per-version yes/no flags in SPUtil: whether a version is ignored, and whether its G
 * download prompt is ignored. Each key is a fixed prefix with the version name appended, so each
 * version keeps its own value.
 */
package com.jaltetor.upgradecore.cache;

import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.SPUtil;

public class IgnoreStatusUtil {

    // 设置某版本的忽略状态
    public static void setIgnoreVersionStatus(String versionName, Boolean isIgnore) {
        //直接存入sp
        SPUtil.setValue("IGNORE_TIHS_VERSION" + versionName, isIgnore);
        LogUtils.d("refresh " + versionName + " ignore status, status is " + isIgnore);
    }

    // 获取某版本的忽略状态
    public static boolean getIgnoreVersionStatus(String versionName) {
        // A version that was never set reads as false, so an unseen version counts as not ignored.
        boolean isIgnore = SPUtil.getValue("IGNORE_TIHS_VERSION" + versionName, false);
        LogUtils.d("get " + versionName + " ignore status ,status is " + isIgnore);
        return isIgnore;
    }

    // 设置某版本是否忽略 G 下载提示
    public static void setIgnoreDownloadStatus(String versionName, Boolean isIgnore) {
        //直接存入sp
        SPUtil.setValue("IGNORE_G_DOWNLOAD" + versionName, isIgnore);
        LogUtils.d("refresh " + versionName + " ignore G DownLoad ,status is" + isIgnore);

    }

    // 获取某版本是否忽略 G 下载提示
    public static boolean getIgnoreDownloadStatus(String versionName) {
        boolean isIgnore = false;
        // Uses a different key prefix from the version-ignore flag, so the two flags for one
        // version never overwrite each other.
        isIgnore = SPUtil.getValue("IGNORE_G_DOWNLOAD" + versionName, false);
        LogUtils.d("get " + versionName + " ignore G DownLoad ,status is " + isIgnore);
        return isIgnore;
    }
}
