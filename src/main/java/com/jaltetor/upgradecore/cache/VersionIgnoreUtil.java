/*
 * Helpers for ignoring versions. They parse a comma-separated version list, test whether it
 * contains a version ignoring case, and store timestamps in seconds under keys prefixed by the
 * current version code.
 */
package com.jaltetor.upgradecore.cache;

import android.text.TextUtils;

import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class VersionIgnoreUtil {

    /**
     * Returns null, not an empty list, for empty input. Entries are not trimmed, so "1.0, 1.1"
     * yields " 1.1", which will not match "1.1".
     */
    public static ArrayList<String> parseVersionList(String unParIgn) {
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(unParIgn)) {
            String[] array = unParIgn.split(",");
            list = new ArrayList<>(Arrays.asList(array));
        }
        return list;
    }

    public static void saveIgnoreTime() {
        SPUtil.setValue(PackageUtil.getVersionCode() + "_ignore_time", System.currentTimeMillis() / 1000);
    }

    public static boolean containsIgnoreVersion(ArrayList<String> list, String versionName) {
        if (list == null || list.size() <= 0 || TextUtils.isEmpty(versionName)) {
            return false;
        }
        for (String v : list) {
            if (v.equalsIgnoreCase(versionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 记录当前版本首次启动的时间（秒）
     */
    public static void recordFirstStartTime() {

        String key = PackageUtil.getVersionCode() + "_first_start_time";
        long firstStartTimes = SPUtil.getValue(key, 0L);
        // A stored 0 means unset, so only the first call for each version code writes a time.
        if (firstStartTimes == 0) {
            SPUtil.setValue(key, System.currentTimeMillis() / 1000);
        }
    }


}
