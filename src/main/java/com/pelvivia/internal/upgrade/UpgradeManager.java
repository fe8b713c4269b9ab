/*
 * Runs one-time data upgrades keyed on an internal SDK version number stored in the global
 * preferences, then records the newest number so later calls return at once. A missing number,
 * read as -1, marks a first run and triggers the old-data migration. Any stored number up to 2,
 * and -1 as well, triggers the uid check that flags old users.
 */
package com.pelvivia.internal.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.sp.IPrefAccessor;

/**
 * 版本更新管理
 */
public class UpgradeManager {
    private static final String TAG = "UpgradeManager";


    private static final int SDK_VERSION_5_0_5 = 1;

    private static final int SDK_VERSION_5_0_10 = 2;

    private static final int SDK_VERSION_5_1_0 = 3;

    /**
     * A stored value equal to this skips every upgrade step.
     */
    private static final int SDK_NEWEST_VERSION = SDK_VERSION_5_1_0;

    private static String KEY_SDK_LOCAL_VERSION = "sdk_local_internal_version";

    /**
     * 根据需要进行版本更新
     */
    public static void upgradeAndMigrageIfNeed(Context context) {
        if (context == null) {
            return;
        }

        WlbLogger.t(TAG).d("upgradeAndMigrageIfNeed");
        IPrefAccessor pref = SdkUsages.getGlobalPref(context);

        int version = pref.getInt(KEY_SDK_LOCAL_VERSION, -1);

        if (version == SDK_NEWEST_VERSION) {
            WlbLogger.t(TAG).d("is newest version");
            return;
        }

        // With -1 both blocks run in order, migration first and then the uid check, so a uid
        // copied by the migration is seen; a stored 1 or 2 runs only the second block.
        if (version == -1) {
            upgradeNewly(context);
        }

        if (version <= SDK_VERSION_5_0_10) {
            upgradeV5_0_10(context);
        }

        // Written whichever steps ran; any other stored value, such as 4, runs no step and is
        // overwritten with 3.
        pref.putInt(KEY_SDK_LOCAL_VERSION, SDK_NEWEST_VERSION);
    }

    private static void upgradeNewly(Context context) {
        WlbLogger.t(TAG).d("upgradeNewly");
        if (context != null) {
            RefactorMigrate.migrateIfNeed(context);
        }
    }

    /**
     * 升级此版本的业务逻辑
     */
    private static void upgradeV5_0_10(Context context) {
        WlbLogger.t(TAG).d("upgradeV5_0_10");
        if (context != null) {
            // Having a uid already stored marks the user as old via
            // SdkUsages.setOldUserBeforeGuid.
            if (!TextUtils.isEmpty(WlbIdentifier.getUID(context, null))) {
                SdkUsages.setOldUserBeforeGuid(context, true);
            }
        }
    }
}
