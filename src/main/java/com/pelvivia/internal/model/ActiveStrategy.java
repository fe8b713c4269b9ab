/*
 * Tracks per-SIM activation state and the throttle intervals that govern "newly" and "active"
 * reporting. Intervals are read from preferences written by saveActiveConfigOfServer and fall back
 * to process-wide defaults, which the app can raise or lower through the setters. One
 * ActiveRecord, stored in preferences under a key built from the IMSI, is cached statically once
 * loaded or created. The hasSend checks read the current IMSI, so they return false on a device
 * with no readable IMSI.
 */
package com.pelvivia.internal.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.concurrent.TimeUnit;

public class ActiveStrategy {

    private static final String KEY_SIM_RECORD_PREFIX = "active_sim_record_";
    private static final String KEY_NEWLY_ACTIVE_INTERVAL_SECONDS =
            "active_new_act_interval_seconds";
    private static final String KEY_ACTIVE_THROTTLE_SECONDS = "active_act_throttle_seconds";
    private static final String KEY_NEWLY_THROTTLE_SECONDS = "active_new_throttle_seconds";

    /**
     * Defaults: 10 s for newly, 30 s for active, and 2 days (172800 s) for the newly-active
     * interval.
     */
    private static final int DEFAULT_NEWLY_THROTTLE_SECONDS = 10;
    private static final int DEFAULT_ACTIVE_THROTTLE_SECONDS = 30;
    private static final int DEFAULT_NEWLY_ACTIVE_INTERVAL_SECONDS
            = (int) TimeUnit.DAYS.toSeconds(2L);

    private static ActiveRecord sRecord;

    /**
     * App-level defaults, used only when preferences hold no server value; the setters ignore
     * values that are zero or negative.
     */
    private static int sAppNewlyThrottleSeconds = DEFAULT_NEWLY_THROTTLE_SECONDS;
    private static int sAppActiveThrottleSeconds = DEFAULT_ACTIVE_THROTTLE_SECONDS;

    public static int getActiveIntervalSeconds(Context context) {
        return getPrefAccessor(context).getInt(KEY_NEWLY_ACTIVE_INTERVAL_SECONDS,
                DEFAULT_NEWLY_ACTIVE_INTERVAL_SECONDS);
    }

    public static int getActiveThrottleSeconds(Context context) {
        return getPrefAccessor(context).getInt(KEY_ACTIVE_THROTTLE_SECONDS,
                getDefaultAppActivateThrottleSeconds());
    }

    public static int getDefaultAppActivateThrottleSeconds() {
        return sAppActiveThrottleSeconds;
    }

    public static int getDefualtAppNewlyThrottleSeconds() {
        return sAppNewlyThrottleSeconds;
    }

    /**
     * Returns the cached record if there is one, otherwise loads the record stored under the
     * prefix plus simId. Unlike getOrCreateRecord it never creates a record, and when nothing is
     * stored the cache stays null so the next call reads storage again.
     */
    private static ActiveRecord getLocalRecord(Context context, String simId) {
        if (TextUtils.isEmpty(simId)) {
            return null;
        }

        ActiveRecord r = sRecord;

        if (null == r) {
            IPrefAccessor prefAccessor = getPrefAccessor(context);
            r = prefAccessor.getJsonAbleObject(
                    KEY_SIM_RECORD_PREFIX + simId, ActiveRecord.class);
            sRecord = r;
        }

        return r;
    }

    public static int getNewlyThrottleSeconds(Context context) {
        return getPrefAccessor(context).getInt(KEY_NEWLY_THROTTLE_SECONDS,
                getDefualtAppNewlyThrottleSeconds());
    }

    /**
     * When neither the cache nor preferences has a record, a new one with only simImsi set is
     * cached but not persisted; callers must pass it to saveRecordLocal to keep it.
     */
    public static ActiveRecord getOrCreateRecord(Context context, String simId) {
        if (null == context) {
            return null;
        }

        if (TextUtils.isEmpty(simId)) {
            return null;
        }

        ActiveRecord r = sRecord;

        if (null == r) {
            IPrefAccessor prefAccessor = getPrefAccessor(context);

            r = prefAccessor.getJsonAbleObject(
                    KEY_SIM_RECORD_PREFIX + simId, ActiveRecord.class);

            if (null == r) {
                r = new ActiveRecord();
                r.simImsi = simId;
            }

            sRecord = r;
        }

        return r;
    }

    private static IPrefAccessor getPrefAccessor(Context context) {
        return SdkUsages.getGlobalPref(context);
    }

    public static boolean hasSendActive(Context context) {
        if (null == context) {
            return false;
        }

        String simId = WlbDeviceUtils.getIMSI(context, "");
        if (TextUtils.isEmpty(simId)) {
            return false;
        }

        ActiveRecord record = getLocalRecord(context, simId);
        return null != record && record.hasSendActive;
    }

    public static boolean hasSendNewly(Context context) {
        if (null == context) {
            return false;
        }

        String simId = WlbDeviceUtils.getIMSI(context, "");
        if (TextUtils.isEmpty(simId)) {
            return false;
        }

        ActiveRecord record = getLocalRecord(context, simId);
        return null != record && record.hasSendNewly;
    }

    /**
     * Stores server intervals only from a successful response with a valid ActiveConfig, and only
     * while the active report has not been sent, so config that arrives after activation is
     * ignored. All three values are written together.
     */
    public static void saveActiveConfigOfServer(Context context, SendDataResponse response) {
        if (null == response || !response.isSuccess()) {
            return;
        }

        if (hasSendActive(context)) {
            return;
        }

        SendDataResponse.ActiveConfig config = response.getActiveConfig();
        if (null == config || !config.isValid()) {
            return;
        }

        int newlyInterval = config.getNewlyThrottleSeconds();
        int activeInterval = config.getActiveThrottleSeconds();
        int activeIntervalNew = config.getNewlyActiveIntervalSeconds();

        IPrefAccessor pref = getPrefAccessor(context);

        pref.putInt(KEY_NEWLY_THROTTLE_SECONDS, newlyInterval);
        pref.putInt(KEY_ACTIVE_THROTTLE_SECONDS, activeInterval);
        pref.putInt(KEY_NEWLY_ACTIVE_INTERVAL_SECONDS, activeIntervalNew);
    }

    /**
     * A record without simImsi is dropped entirely, neither cached nor stored, because the storage
     * key is built from it.
     */
    public static void saveRecordLocal(Context context, ActiveRecord record) {
        if (null == context || null == record) {
            return;
        }

        String simId = record.simImsi;

        if (!TextUtils.isEmpty(simId)) {
            sRecord = record;
            IPrefAccessor pref = getPrefAccessor(context);
            pref.putJsonAbleObject(KEY_SIM_RECORD_PREFIX + simId, record);
        }
    }

    public static void setAppActivateThrottleSeconds(int seconds) {
        if (seconds > 0) {
            sAppActiveThrottleSeconds = seconds;
        }
    }

    public static void setAppNewlyThrottleSeconds(int seconds) {
        if (seconds > 0) {
            sAppNewlyThrottleSeconds = seconds;
        }
    }

    /**
     * Per-SIM activation state, saved as JSON through IPrefAccessor; toString puts "ActiveRecord"
     * in front of that JSON form.
     */
    public static class ActiveRecord implements IJsonAble {
        public String simImsi;
        public long newlyLaunchTimeMills;
        public long activeTimeMillis;
        public boolean hasSendNewly;
        public boolean hasSendActive;

        @Override
        public String toString() {
            return "ActiveRecord" + WlbJsonUtils.packToJsonStr(this);
        }
    }
}
