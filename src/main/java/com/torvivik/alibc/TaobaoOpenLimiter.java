/*
 * Opens a deep link stored in preferences at most three times per calendar day, storing the last
 * successful open time and the day's count in preferences. recordOpen checks the limit, launches
 * the link, and only on success stamps the time and adds one to the count. isUnderDailyLimit
 * resets the count to zero whenever the stored time is not today.
 */
package com.torvivik.alibc;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.torvivik.common.SharedPrefs;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.AppLauncher;

/**
 * 淘宝打开次数限制器
 * 每天最多打开3次淘宝
 */
public class TaobaoOpenLimiter {
    private static final String dateKey = "key_opentaobao_date";
    private static final String countKey = "key_opentaobao_count";

    /**
     * 打开淘宝并记录次数，当天打开次数达到上限则不打开
     */
    public static void recordOpen() {
        String taoBaoUrl = SharedPrefs.getString("key_taobao_deeplink", "");
        // Without a stored link nothing is opened or counted.
        if (TextUtils.isEmpty(taoBaoUrl)) {
            return;
        }
        boolean isDateEffect = isUnderDailyLimit();
        if (isDateEffect) {
            // 当天次数小于3次
            Context appContext = ActivityTracker.getApplication();
            boolean isOpenSuccess = AppLauncher.openExternalUrl(appContext, taoBaoUrl);

            if (isOpenSuccess) {
                // The count and timestamp change only after a launch reports success, so failed
                // attempts do not use up the day's allowance.
                int count = SharedPrefs.getInt(countKey, 0);
                long now = System.currentTimeMillis();
                SharedPrefs.putLong(dateKey, now);
                SharedPrefs.putInt(countKey, count + 1);
            }
        }
    }

    /**
     * 是否低于每日打开次数上限.
     */
    private static boolean isUnderDailyLimit() {
        long dateTime = SharedPrefs.getLong(dateKey, 0);
        // A missing timestamp defaults to 0, which is not today, so the first call resets the
        // count and allows the open.
        if (!DateUtils.isToday(dateTime)) {
            // 不是当天，记录数设置为0
            SharedPrefs.put(countKey,0);
            return true;
        }
        int count = SharedPrefs.getInt(countKey, 0);
        // Example: after three successful opens today the count is 3, 3 < 3 is false, and the next
        // call opens nothing until the date changes.
        return count < 3;
    }
}
