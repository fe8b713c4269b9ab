/*
 * Reads the channel from the application's manifest meta-data. Any value type is turned into text
 * with toString, so a numeric entry comes back as its digits. A failed lookup gives the same empty
 * result as a missing entry.
 */
package com.sdk.statistic2345.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    /**
     * The manifest meta-data UMENG_CHANNEL, "" when absent.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
