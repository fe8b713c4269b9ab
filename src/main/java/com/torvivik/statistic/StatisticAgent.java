/*
 * Stateless static wrappers over UMConfigure and MobclickAgent that drop calls with a null context
 * or an empty id or message. Where an optional label, map or throwable is involved, they pick the
 * MobclickAgent overload that matches which arguments are present. Every method forwards straight
 * to the SDK.
 */
package com.torvivik.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class StatisticAgent {

    public static void init(Context context, String channel, String key, String pushSecret) {
        // Argument order differs from this method's parameters: key comes before channel, followed
        // by the phone device type and then pushSecret.
        UMConfigure.init(context, key, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
    }

    public static void setDebugLog(boolean enable) {
        UMConfigure.setLogEnabled(enable);
    }

    public static void onResume(Context context) {
        if (context == null) return;
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        if (context == null) return;
        MobclickAgent.onPause(context);
    }

    public static void onEvent(String id, Context context) {
        // Only the id is checked here, and the context is forwarded as given.
        if (TextUtils.isEmpty(id)) return;
        MobclickAgent.onEvent(context, id);
    }

    public static void onEventWithLabel(String id, String label,
                                        Context context) {
        if (TextUtils.isEmpty(id))
            return;
        // An empty or null label falls back to the unlabeled event, so onEventWithLabel("x", "",
        // ctx) records the same as onEvent("x", ctx).
        if (TextUtils.isEmpty(label)) {
            MobclickAgent.onEvent(context, id);
        } else {
            MobclickAgent.onEvent(context, id, label);
        }
    }

    public static void onEventWithMap(Context context, String id,
                                      Map<String, String> map) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        // A null or empty map is sent as a plain event without attributes.
        if (map != null && map.size() > 0) {
            MobclickAgent.onEvent(context, id, map);
        } else {
            MobclickAgent.onEvent(context, id);
        }
    }

    public static void reportErrorMessage(Context context, String tag, String message) {
        if (context == null) return;
        // A null context or an empty message drops the report entirely.
        if (TextUtils.isEmpty(message)) return;
        MobclickAgent.reportError(context, message);
    }

    public static void reportThrowable(Context context, Throwable throwable) {
        if (context == null || throwable == null) return;
        MobclickAgent.reportError(context, throwable);
    }

    public static void onKillProcess(Context context) {
        if (context == null) return;
        MobclickAgent.onKillProcess(context);
    }

    public static void enablePageAutoCollection() {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
