/*
 * Wraps one static IWlbClient obtained from WlbStatistic. init sets WlbConfigure options,
 * initializes WlbStatistic and caches the app client, and every later method forwards to that
 * cached client. Until init stores a client, each forwarding method is a no-op and getCommonMsg
 * returns null. onEvent also echoes each sent event as a toast when AppContextHolder is enabled,
 * while the device getters pass straight through to WlbInfoUtils and WlbDeviceUtils.
 */
package com.torvivik.statistic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbConfigure;
import com.pelvivia.WlbInfoUtils;
import com.pelvivia.WlbStatistic;
import com.pelvivia.util.WlbDeviceUtils;

import org.json.JSONObject;

public class WlbStatisticHelper {
    /**
     * Written only by init, and stays null if init was never called, got a null application, or
     * getAppClient returned null.
     */
    private static IWlbClient client;

    public static void init(Application application, String channel, boolean isDebug, String passId, String iphone) {
        if (application == null) return;
        // Calling init again repeats this configuration and replaces the cached client.
        WlbConfigure.setMultiProcessEnable(true);
        WlbConfigure.setMainChannel(channel);
        WlbConfigure.setDebugEnable(isDebug);
        WlbStatistic.init(application);
        client = WlbStatistic.getAppClient(application);
        if (client != null) {
            // A null passId or phone leaves the client's current value untouched, but an empty
            // string is still sent.
            if (passId != null)
                client.setPassId(passId);
            if (iphone != null)
                client.setPhone(iphone);
        }
    }

    public static void requestLocation(Context context) {
        if (client != null) {
            client.requestLocation(context);
        }
    }

    public static void setVersionName(Context context, String versionName) {
        if (client != null) {
            client.setVersionName(versionName);
        }
    }

    /**
     * Unlike setVersionName, a null context here skips the call.
     */
    public static void setVersionCode(Context context, int versionCode) {
        if (context == null)
            return;
        if (client != null) {
            client.setVersionCode(versionCode);
        }
    }

    public static JSONObject getCommonMsg(Context context) {
        return client != null ? client.getCommonMsg() : null;
    }

    public static void onSelfDefinedEvent(Context context, JSONObject msg) {
        if (msg == null) return;
        if (client != null) {
            client.onSelfDefinedEvent(msg);
        }
    }

    /**
     * Same null rules as in init: only non-null values are passed on.
     */
    public static void setUserInfo(Context context, String phone, String passId) {
        if (client != null) {
            if (passId != null)
                client.setPassId(passId);
            if (phone != null)
                client.setPhone(phone);
        }
    }

    public static void onEvent(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        if (client != null) {
            // The toast follows only an event that was forwarded, never when client is null.
            client.onEvent(msg);
            showToast(msg);
        }
    }

    public static void reportError(String code, String message) {
        if (client != null && !TextUtils.isEmpty(message)) {
            client.reportError(code, message);
        }
    }

    private static void showToast(final String message) {
        if (AppContextHolder.getContext() == null) return;
        if (TextUtils.isEmpty(message)) return;
        // Enabled is checked before posting and again on the main thread, so no toast appears if
        // the holder was disabled in between.
        if (AppContextHolder.isEnabled()) {
            ThreadUtils.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (AppContextHolder.isEnabled()) {
                        Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public static String getIccid(Context context) {
        // Each getter returns null for a null context without calling into the library.
        return context == null ? null : WlbInfoUtils.getICCID(context, "");
    }

    public static String getResolution(Context context) {
        return context == null ? null : WlbDeviceUtils.getResolution(context);
    }

    public static String getImsi(Context context) {
        return context == null ? null : WlbInfoUtils.getIMSI(context, "");
    }

    public static String getUuid(Context context) {
        return context == null ? null : WlbInfoUtils.getWlbUUid(context, "");
    }

    public static String getImei(Context context) {
        return context == null ? null : WlbInfoUtils.getIMEI(context, "");
    }
}
