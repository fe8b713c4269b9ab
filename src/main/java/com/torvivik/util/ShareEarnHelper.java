/*
 * Stores the allShareEarn integer from the config and reads it back as a boolean.
 */
package com.torvivik.util;

import com.torvivik.common.SharedPrefs;

/**
 * The config's allShareEarn switch, kept in SharedPrefs.
 */
public class ShareEarnHelper {
    private static final String KEY_ALL_SHARE_EARN = "key_all_share_earn";

    public static void saveAllShareEarn(int allShareEarn) {
        SharedPrefs.putInt(KEY_ALL_SHARE_EARN, allShareEarn);
    }

    /** Whether every user sees what sharing a goods earns (allShareEarn 1), not only proxy users. */
    public static boolean isAllShareEarn() {
        // Defaults to 0, so the switch is off until a value is saved, and any value other than 1
        // (for example 2) also counts as off.
        return SharedPrefs.getInt(KEY_ALL_SHARE_EARN, 0) == 1;
    }
}
