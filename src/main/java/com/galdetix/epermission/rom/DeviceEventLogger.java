/*
 * Sends device-tagged events to the analytics client obtained from WlbStatistic. Every log method
 * passes a fixed suffix to sendEvent. sendEvent builds the final name from brand, model, suffix
 * and SDK level, and drops the event when the context or suffix is missing or no client is
 * returned.
 */
package com.galdetix.epermission.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

public class DeviceEventLogger{

    /**
     * Read once when the class loads; they are public and mutable, so assigning one changes every
     * later event name.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static String deviceModel = Build.MODEL;
    public static String deviceBrand = Build.BRAND;
    public static String deviceManufacturer = Build.MANUFACTURER;

    public static void sendEvent(Context context, String event) {
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }
        IWlbClient client = WlbStatistic.getAppClient(context);
        if (client != null) {
            // Brand and model are joined with no separator, so brand "Xiaomi", model "MI 8", event
            // "romcheckfailed" and SDK 28 give "XiaomiMI 8_romcheckfailed_28".
            String eventName = deviceBrand + deviceModel + "_" + event + "_" + sdkVersion;
            client.onEvent(eventName);
        }
    }

    public static void logDestroyOvertime(Context context) {
        sendEvent(context, "destroyovertime");
    }

    public static void logActivityBackDestroy(Context context) {
        sendEvent(context, "activitybackdestroy");
    }

    public static void logActivityNotStop(Context context) {
        sendEvent(context,"activitynotstop");
    }

    public static void logCheckPermissionOp(Context context) {
        sendEvent(context,"checkpermissionop");
    }

    public static void logCheckPermissionResult(Context context) {
        sendEvent(context,"checkpermissionresult");
    }

    public static void logCanDrawOverlaysFailed(Context context) {
        sendEvent(context,"candrawoverlaysfailed");
    }

    public static void logStartPermissionSettingFailed(Context context) {
        sendEvent(context,"startpermissionsettingfailed");
    }

    public static void logStartFloatSettingFailed(Context context) {
        sendEvent(context,"startfloatsettingfailed");
    }

    public static void logRomCheckFailed(Context context) {
        sendEvent(context,"romcheckfailed");
    }

    public static void logStartPermissionFailed(Context context) {
    sendEvent(context,"startpermissionfailed");
}

    public static void logOnPermissionResumeTwice(Context context) {
        sendEvent(context,"onpermissionresumetwice");
    }

    /**
     * The event becomes "strickcheckfailed_" plus from; a null from is appended as the text
     * "null".
     */
    public static void logStrictCheckFailed(Context context, String from) {
        sendEvent(context,"strickcheckfailed_" + from);
    }

    public static void logStartPermissionActivity(Context context) {
        sendEvent(context,"startpermissionactivity");
    }
}
