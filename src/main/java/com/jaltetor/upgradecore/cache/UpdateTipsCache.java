/*
 * Decides whether an update prompt for a target version should be suppressed, using counters kept
 * in SPUtil for the last version seen. isTipsIgnored resets every counter when the target version
 * changes or the mode is 0, and otherwise applies the rule for its mode. recordNotice updates that
 * mode's counter after a prompt is shown. Each check removes the other modes' keys, so only one
 * mode's counter survives at a time.
 */
package com.jaltetor.upgradecore.cache;

import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.SPUtil;

/**
 * cacheType: 0 总是提示, 1 按请求次数, 2 按间隔天数, 3 按忽略次数
 */
public class UpdateTipsCache {

    //记录更新tips
    public static void recordNotice(String targetVersion, int cacheType) {
        // Mode 1 restarts the count at 1 rather than adding to it; isTipsIgnored then advances it
        // on each suppressed check.
        if (cacheType == 1) {
            SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES", 1);

        } else if (cacheType == 2) {
            // Stores a timestamp in milliseconds; isTipsIgnored turns the elapsed time into whole
            // days.
            SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS", System.currentTimeMillis());

        } else if (cacheType == 3) {
            int ignoreTimes = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES", 0);
            SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES", ++ignoreTimes);
        }
    }

    /**
     * Returns true when the prompt should be suppressed. It may also write state: it stores a new
     * target version and advances the mode 1 count.
     */
    public static boolean isTipsIgnored(String targetVersion, int cacheType, int cacheNum) {
        LogUtils.d("UpdateUtil", "versionName=" + targetVersion + " noticeType=" + cacheType + " noticeNum" + cacheNum);
        boolean isIgnore = false;
        if (cacheType == 0) {
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_VERSION_NAME");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");
            isIgnore = false;

            LogUtils.d("UpdateUtil", "is always show tips");
        } else {
            String versionName = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_VERSION_NAME", "");
            // The stored name starts empty, so the first check for any real version takes the
            // reset branch and shows the prompt.
            if (versionName.equals(targetVersion)) {

                if (cacheType == 1) {
                    SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
                    SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");

                    int requestTimes = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES", 0);

                    LogUtils.d("UpdateUtil", "last cache request times=" + requestTimes);
                    // With no recorded notice the count is 0 and the prompt shows. With cacheNum 2
                    // after a notice, the count goes 1→2 and 2→3 with both checks suppressed, then
                    // 3 exceeds 2 and the prompt shows.
                    if (requestTimes > 0 && requestTimes <= cacheNum) {
                        requestTimes += 1;
                        LogUtils.d("UpdateUtil", "record new cache request rimes=" + requestTimes);

                        SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES", requestTimes);
                        isIgnore = true;
                    }


                } else if (cacheType == 2) {

                    SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
                    SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");
                    long cacheTime = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS", 0L);
                    // Integer division truncates to whole days: 36 hours gives 1, so with cacheNum
                    // 1 the prompt is still suppressed. With no stored time, cacheTime is 0, the
                    // interval is huge and the prompt shows.
                    long cacheInterval = (System.currentTimeMillis() - cacheTime) / (1000 * 60 * 60 * 24);
                    LogUtils.d("UpdateUtil", "cacheInterval Days is = " + cacheInterval);
                    if (cacheInterval <= cacheNum) {
                        isIgnore = true;
                    }
                } else if (cacheType == 3) {

                    SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
                    SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");

                    int ignoreTimes = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES", 0);
                    LogUtils.d("UpdateUtil", "cache ignore times = " + ignoreTimes);

                    // With cacheNum 2, the prompt is suppressed only after the third recordNotice
                    // call for this version.
                    if (ignoreTimes > cacheNum) {
                        isIgnore = true;
                    }
                }

            } else {//新版本，直接记录一次,提示
                // All counters are cleared before the new version is stored, so the new version's
                // counts start from nothing.
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_VERSION_NAME");
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");

                SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_VERSION_NAME", targetVersion);
                isIgnore = false;
                LogUtils.d("UpdateUtil", "remove all record, && record new version " + targetVersion);
            }

        }
        LogUtils.d("UpdateUtil", "isIgnore =" + isIgnore);
        return isIgnore;
    }

}
