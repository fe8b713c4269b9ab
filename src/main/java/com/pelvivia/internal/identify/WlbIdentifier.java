/*
 * Manages four identifiers (uid, uuid, guid, gsign), each resolved through the same three-tier
 * lookup: a static in-memory cache, then the global preference store, then WlbSystemProp. A value
 * found only in WlbSystemProp is copied back into preferences and the cache. setup creates uid and
 * uuid when they are missing, and getOrCreateUID triggers setup only when READ_PHONE_STATE is
 * granted. guid and gsign are never generated here and only arrive through saveGUID.
 */
package com.pelvivia.internal.identify;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.internal.reporter.SelfReporter;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbPermissionUtils;
import com.pelvivia.util.WlbSystemProp;
import com.pelvivia.util.WlbTextUtils;
import com.pelvivia.util.encrypt.WlbAESUtil;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.Random;

/**
 * 标识管理类
 */
public class WlbIdentifier {

    private static final String TAG = WlbIdentifier.class.getSimpleName();

    /**
     * Preference keys; the WlbSystemProp copies of the same values use separate "prop_" names.
     */
    private static final String KEY_UID = "global_uid";
    private static final String KEY_UUID = "global_uuid";
    private static final String KEY_GUID = "global_guid";
    private static final String KEY_GSIGN = "global_gsign";

    /**
     * Process-wide caches, filled on the first successful lookup. While a cache is empty, every
     * getter call goes back to storage.
     */
    private static String sUID;
    private static String sUUID;
    private static String sGUID;
    private static String sGSIGN;

    /**
     * Takes the first usable source: the cached IMEI, then the cached MAC, then random digits. A
     * candidate is used only if it is non-empty and WlbTextUtils.getDiffCharNumber returns more
     * than 2 for it. Each branch reports which source was chosen through SelfReporter.
     */
    private static String createUID(Context context) {
        if (null == context) {
            return "";
        }

        // first: use imei and check
        String uid = WlbDeviceUtils.getIMEIUseCache(context, "");

        if (!TextUtils.isEmpty(uid) && WlbTextUtils.getDiffCharNumber(uid) > 2) {
            WlbLogger.t(TAG).d("创建uid使用imei: %s", uid);
            SelfReporter.reportEvent(context, "uid_by_imei");
        } else {
            // second: use mac and check
            uid = WlbDeviceUtils.getMACUseCache(context, "");

            if (!TextUtils.isEmpty(uid) && WlbTextUtils.getDiffCharNumber(uid) > 2) {
                WlbLogger.t(TAG).d("创建uid使用mac: %s", uid);
                SelfReporter.reportEvent(context, "uid_by_mac");
            } else {
                // third: use random
                uid = "#" + getRandomNumStr(14);
                WlbLogger.t(TAG).d("创建uid使用随机数： %s", uid);
                SelfReporter.reportEvent(context, "uid_by_random");
            }
        }

        return uid;
    }

    /**
     * Concatenates IMEI, IMSI, Android ID and MAC, each defaulting to "" when unavailable, and
     * encodes the joined string with WlbAESUtil under a fixed key.
     */
    private static String createUUID(Context context) {
        if (null == context) {
            return "";
        }

        String base = WlbDeviceUtils.getIMEIUseCache(context, "");
        base += WlbDeviceUtils.getIMSI(context, "");
        base += WlbDeviceUtils.getAndroidIDUseCache(context, "");
        base += WlbDeviceUtils.getMACUseCache(context, "");

        return WlbAESUtil.encodeStr("PLACEHOLDER_KEY1", base);
    }

    /**
     * Returns the cached guid, else the stored preference, else the WlbSystemProp value, which is
     * written back to preferences. defVal is returned only when all three tiers are empty, and in
     * that case nothing is cached.
     */
    public static String getGUID(Context context, String defVal) {
        if (null == context) {
            return defVal;
        }

        if (!TextUtils.isEmpty(sGUID)) {
            return sGUID;
        }

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);
        String val = pref.getString(KEY_GUID, null);

        if (!TextUtils.isEmpty(val)) {
            sGUID = val;
            return val;
        }

        val = WlbSystemProp.getString(context, "prop_guid", "");
        if (!TextUtils.isEmpty(val)) {
            pref.putString(KEY_GUID, val);
            sGUID = val;
            return val;
        }

        return defVal;
    }

    /**
     * Follows the same tiered lookup for gsign, independently of guid, so either one can be found
     * without the other.
     */
    public static String getGsign(Context context, String defVal) {
        if (null == context) {
            return defVal;
        }

        if (!TextUtils.isEmpty(sGSIGN)) {
            return sGSIGN;
        }

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);
        String val = pref.getString(KEY_GSIGN, null);

        if (!TextUtils.isEmpty(val)) {
            sGSIGN = val;
            return val;
        }

        val = WlbSystemProp.getString(context, "prop_gsign", "");
        if (!TextUtils.isEmpty(val)) {
            pref.putString(KEY_GSIGN, val);
            sGSIGN = val;
            return val;
        }

        return defVal;
    }

    /**
     * A uid is generated only when READ_PHONE_STATE is granted; without it a missing uid yields
     * defVal rather than a random value. The second getUID call finds the uid that setup just
     * saved to preferences.
     */
    public static String getOrCreateUID(Context context, String defVal) {
        if (null == context) {
            return defVal;
        }

        String uid = getUID(context, null);
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }

        if (WlbPermissionUtils.hasPermissions(context, "android.permission.READ_PHONE_STATE")) {
            setup(context);
            uid = getUID(context, null);
        }

        return !TextUtils.isEmpty(uid) ? uid : defVal;
    }

    /**
     * Appends size decimal digits, each from nextInt(10) and so in the range 0-9; a size of zero
     * or less yields "".
     */
    private static String getRandomNumStr(int size) {
        if (size <= 0) {
            return "";
        }

        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            sb.append(r.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Uses the same tiered lookup as getGUID; recovering the uid from WlbSystemProp also reports
     * the "uid_by_sdcard" event.
     */
    public static String getUID(Context context, String defVal) {
        if (null == context) {
            return defVal;
        }

        if (!TextUtils.isEmpty(sUID)) {
            return sUID;
        }

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);

        String val = pref.getString(KEY_UID, null);
        if (!TextUtils.isEmpty(val)) {
            sUID = val;
            return val;
        }

        val = WlbSystemProp.getString(context, "prop_uid", "");
        if (!TextUtils.isEmpty(val)) {
            pref.putString(KEY_UID, val);
            SelfReporter.reportEvent(context, "uid_by_sdcard");
            sUID = val;
            return val;
        }

        return defVal;
    }

    public static String getUUID(Context context, String defVal) {
        if (null == context) {
            return defVal;
        }

        if (!TextUtils.isEmpty(sUUID)) {
            return sUUID;
        }

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);
        String val = pref.getString(KEY_UUID, null);
        if (!TextUtils.isEmpty(val)) {
            sUUID = val;
            return val;
        }

        val = WlbSystemProp.getString(context, "prop_uuid", "");
        if (!TextUtils.isEmpty(val)) {
            pref.putString(KEY_UUID, val);
            sUUID = val;
            return val;
        }

        return defVal;
    }

    /**
     * 是否已经初始化
     *
     * @param context Context
     * @return true if ready
     */
    public static boolean isReady(Context context) {
        // Only uid and uuid are checked, so this can return true before any guid or gsign has been
        // saved.
        if (null == context) {
            return false;
        }

        String uid = getUID(context, "");
        String uuid = getUUID(context, "");

        return !WlbTextUtils.isAnyEmpty(uid, uuid);
    }

    /**
     * An empty guid is ignored. With overlay false, an existing guid is kept and gsign is not
     * written either. Otherwise both values go to the cache, to preferences and to WlbSystemProp,
     * with overlay passed on to WlbSystemProp.
     */
    public static void saveGUID(Context context, String guid, String gsign, boolean overlay) {
        if (null == context) {
            return;
        }

        if (TextUtils.isEmpty(guid)) {
            return;
        }

        if (!overlay && !TextUtils.isEmpty(getGUID(context, ""))) {
            return;
        }

        sGUID = guid;
        sGSIGN = gsign;

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);
        pref.putString(KEY_GUID, guid);
        pref.putString(KEY_GSIGN, gsign);
        WlbSystemProp.putString(context, "prop_guid", guid, overlay);
        WlbSystemProp.putString(context, "prop_gsign", gsign, overlay);
    }

    /**
     * After the checks, the uuid is written to preferences, and to WlbSystemProp through
     * putStringNoOverlay whatever overlay is.
     */
    public static void saveUUid(Context context, String uuid, boolean overlay) {
        if (null == context) {
            return;
        }

        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        // Without overlay, an existing uuid from any tier blocks the write.
        if (!overlay && !TextUtils.isEmpty(getUUID(context, ""))) {
            return;
        }

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);
        pref.putString(KEY_UUID, uuid);

        WlbSystemProp.putStringNoOverlay(context, "prop_uuid", uuid);
    }

    /**
     * Mirrors saveUUid for uid: preferences are written, and WlbSystemProp is written through
     * putStringNoOverlay whatever overlay is.
     */
    public static void saveUid(Context context, String uid, boolean overlay) {
        if (null == context) {
            return;
        }

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        if (!overlay && !TextUtils.isEmpty(getUID(context, ""))) {
            return;
        }

        IPrefAccessor pref = SdkUsages.getGlobalPref(context);
        pref.putString(KEY_UID, uid);

        WlbSystemProp.putStringNoOverlay(context, "prop_uid", uid);
    }

    /**
     * Fills a missing uid first and then a missing uuid, saving each with overlay true; existing
     * values stay unchanged. Any Throwable is logged and swallowed, so a failure after the uid is
     * saved leaves the uuid to the next call.
     */
    public static void setup(Context context) {
        WlbLogger.t(TAG).d("setup identifier");
        if (null == context) {
            return;
        }

        try {
            String uid = getUID(context, "");
            if (TextUtils.isEmpty(uid)) {
                uid = createUID(context);
                saveUid(context, uid, true);
            }

            String uuid = getUUID(context, "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = createUUID(context);
                saveUUid(context, uuid, true);
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "setup error");
        }
    }
}
