/*
 * Sends the SDK's own diagnostic events, such as launches, retry delays, crash categories and
 * ANRs, to the self client obtained from WlbClientManager. Each method returns quietly on a null
 * context or empty input, and does nothing when no self client exists. The string constants are
 * event names or name prefixes; the retry prefix, for example, is joined with a minute count by
 * reportCommitRetry.
 */
package com.pelvivia.internal.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

/**
 * sdk异常上报，辅助理解异常状态、问题所在
 */
public class SelfReporter {

    public static final String ERROR_TAG_DB = "error_db";
    /**
     * 延时发送分钟数事件的前缀
     */
    public static final String EVENT_RETRY_MINS_PREFIX = "retry_after_mins_";

    public static final String EVENT_APP_ANR = "app_anr";
    public static final String EVENT_APP_CRASH = "app_crash";
    public static final String EVENT_APP_CRASH_NPE = "app_crash_npe";
    public static final String EVENT_APP_CRASH_SQL = "app_crash_sql";
    public static final String EVENT_APP_CRASH_OTHER = "app_crash_other";


    public static final String EVENT_GUID_CREATE_ERROR_CODE = "event_guid_create_error_code_";
    public static final String EVENT_GUID_CREATE_ERROR = "event_guid_create_error";
    public static final String EVENT_GUID_UPDATE_ERROR = "event_guid_update_error";
    public static final String EVENT_GUID_UPDATE_ERROR_CODE = "event_guid_update_error_code_";


    public static final String EVENT_UID_CREATE_IMEI = "uid_by_imei";

    public static final String EVENT_UID_CREATE_MAC = "uid_by_mac";
    public static final String EVENT_UID_CREATE_SDCARD = "uid_by_sdcard";
    public static final String EVENT_UID_CREATE_RANDOM = "uid_by_random";

    /**
     * 上报统计request延迟发送事件的数据
     *
     * @param context 上下文对象
     * @param minutes 延迟的毫秒数
     */
    public static void reportCommitRetry(Context context, long minutes) {
        // A zero delay produces no event.
        if (context == null || minutes == 0) {
            return;
        }

        IClientImpl client = WlbClientManager.getSelfClient(context);

        // The argument is treated as milliseconds and truncated to whole minutes: 150000 gives 2
        // and the event "retry_after_mins_2", while any value under 60000 gives
        // "retry_after_mins_0".
        long mins = TimeUnit.MILLISECONDS.toMinutes(minutes);

        if (client != null) {
            client.onEvent(EVENT_RETRY_MINS_PREFIX + mins);
        }

    }

    /**
     * 上报事件
     *
     * @param context 上下文对象
     * @param event 事件
     */
    public static void reportEvent(Context context, String event) {
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }

        IClientImpl client = WlbClientManager.getSelfClient(context);
        if (client != null) {
            client.onEvent(event);
        }
    }

    /**
     * 上报SDK启动
     *
     * @param context 上下文对象
     */
    public static void reportLaunch(Context context) {
        if (context == null) {
            return;
        }

        IClientImpl client = WlbClientManager.getSelfClient(context);
        if (client != null) {
            client.onSdkLaunch();
        }
    }

    /**
     * 统计SDK 异常猜测原因
     *
     * @param context 上下文对象
     * @param throwable 异常信息
     */
    public static void statisticCrash(Context context, Throwable throwable) {
        if (context == null || throwable == null) {
            return;
        }

        // Every crash counts once under app_crash and once under exactly one category below, so
        // the three category counts add up to the total.
        reportEvent(context, EVENT_APP_CRASH);

        // Checked with instanceof, so subclasses of NullPointerException or java.sql.SQLException
        // fall into those categories; every other type is counted as other.
        if (throwable instanceof NullPointerException) {
            reportEvent(context, EVENT_APP_CRASH_NPE);
        } else if (throwable instanceof SQLException) {
            reportEvent(context, EVENT_APP_CRASH_SQL);
        } else {
            reportEvent(context, EVENT_APP_CRASH_OTHER);
        }
    }
}
