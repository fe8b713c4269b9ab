/*
 * Reads and writes SDK-wide usage facts in one preferences file whose name is independent of any
 * project, so every project in the app sees the same values. migrateUsedDays only raises the
 * stored count and never lowers it.
 */
package com.pelvivia.internal.model;

import android.content.Context;

import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

/**
 * The SDK's global preferences (shared by all projects of the app) and the usage facts kept there.
 */
public class SdkUsages {

    private static final String PREF_NAME = "wlb_sdk_global";
    private static final String KEY_USED_DAYS = "used_days";
    private static final String KEY_OLD_USER_BEFORE_GUID = "old_user_before_guid";

    public static IPrefAccessor getGlobalPref(Context context) {
        return WlbSpUtils.getPrefAccessor(context, PREF_NAME);
    }

    /**
     * Takes over the day count of the older SDK; a larger count already kept stays.
     */
    public static void migrateUsedDays(Context context, int days) {
        IPrefAccessor pref = getGlobalPref(context);
        // For example, with 12 stored, a call with 5 keeps 12 and a call with 20 stores 20; a
        // missing key counts as 0.
        if (days > pref.getInt(KEY_USED_DAYS, 0)) {
            pref.putInt(KEY_USED_DAYS, days);
        }
    }

    public static int getUsedDays(Context context) {
        return getGlobalPref(context).getInt(KEY_USED_DAYS, 0);
    }

    /**
     * Marks a user whose UID dates from before the GUID was introduced.
     */
    public static void setOldUserBeforeGuid(Context context, boolean old) {
        getGlobalPref(context).putBoolean(KEY_OLD_USER_BEFORE_GUID, old);
    }

    public static boolean isOldUserBeforeGuid(Context context) {
        // Defaults to false, so a user counts as new unless marked.
        return getGlobalPref(context).getBoolean(KEY_OLD_USER_BEFORE_GUID, false);
    }
}
