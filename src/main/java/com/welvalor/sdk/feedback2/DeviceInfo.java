/*
 * Gathers device, network, carrier and app details from Android system services and the shared
 * FeedbackConfig singleton, for use in feedback request payloads. Every method is static and keeps
 * no state. The network, carrier and app-version readers catch exceptions and fall back to a
 * default (an empty string, "NONE" or null) instead of throwing. Location and area are not
 * measured here but read back from values the host app stored in FeedbackConfig, so they stay
 * empty until it sets them.
 */
package com.welvalor.sdk.feedback2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvalor.sdk.FeedbackConfig;

/**
 * 直接获取部分设备信息
 */

public class DeviceInfo {

    /**
     * 设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备id
     *
     * @param context 上下文
     */
    public static String getAndroidId(Context context) {
        // FeedbackApi sends this ANDROID_ID as mobileid in every payload. It is not wrapped in a
        // try, so any exception reaches the caller, and FeedbackApi calls it inside its payload
        // try block.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSdkVersion() {
        // Fixed value sent in the sdk_version form field of every request.
        return "1.0";
    }

    /**
     * android 系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型：已连接移动网络或 WiFi 时返回 "1"，否则返回空串
     */
    public static String getNetworkType(Context context) {
        // Starts empty, so an empty string comes back when there is no service, no connected
        // network, a connection type other than mobile or WiFi (which matches no case), or an
        // exception.
        String ret = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    int type = activeNetworkInfo.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:// mobile 移动网络
                            int subtype = activeNetworkInfo.getSubtype();
                            ret = String.valueOf(0) + "|" + String.valueOf(subtype);
                            ret = String.valueOf(1);
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            ret = String.valueOf(1);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 手机品牌 例如：xiaomi
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * 网络制式
     */
    public static String getNetworkGeneration(Context mContext) {
        // Kept when there is no ConnectivityManager or no connected network. A connection that is
        // neither mobile nor WiFi matches no case and also leaves it unchanged.
        String generation = "NONE";
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return generation;
            }
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            //如果为null表示无网络
            if (activeInfo != null && activeInfo.isConnected()) {
                int networkType = activeInfo.getType();
                switch (networkType) {
                    case ConnectivityManager.TYPE_MOBILE://移动网络
                        // Buckets the radio subtype by generation: NETWORK_TYPE_HSPAP gives "3G",
                        // NETWORK_TYPE_LTE gives "4G", and an unlisted subtype such as
                        // NETWORK_TYPE_NR falls to default and gives "UNKNOWN".
                        switch (activeInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                generation = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                generation = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                generation = "4G";
                                break;
                            default:
                                generation = "UNKNOWN";
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI://wifi 网络
                        generation = "WiFi";
                        break;
                }
            }
        } catch (Exception e) {
            // An exception returns whatever value generation had reached, normally "NONE".
            e.printStackTrace();
        }
        return generation;
    }

    /**
     * 运营商 名称
     *
     */
    public static String getOperatorName(Context context) {
        // An empty string comes back when there is no service, an empty subscriber id, an
        // unmatched prefix, or an exception. For example, getSubscriberId throws a
        // SecurityException when the phone-state permission is missing.
        String operatorName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return operatorName;
            }
            String operator = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(operator)) {
                return operatorName;
            }
            // Matching is by prefix of the subscriber id. Two prefixes map to the same name, so an
            // id starting "46002" gives the same result as one starting "46000".
            if (operator.startsWith("46000") || operator.startsWith("46002")) {
                operatorName = "中国移动";
            } else if (operator.startsWith("46001")) {
                operatorName = "中国联通";
            } else if (operator.startsWith("46003")) {
                operatorName = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operatorName;
    }

    public static String getAppVersion(Context context) {
        // Stays null if the package lookup throws. sendFeedback then puts null into its JSON,
        // which with org.json removes the ver key rather than sending an empty value.
        String versionName = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pkgInfo.versionName;
        } catch (Exception e) {

        }

        return versionName;
    }

    public static String getLocation(Context context) {
        // Coordinates come from what the host app stored on FeedbackConfig, not from a location
        // provider.
        FeedbackConfig config = FeedbackConfig.getInstance();
        String longitudeValue = config.getLongitude();
        String latitudeValue = config.getLatitude();
        // Both parts are required, and if either is empty the result is empty. Otherwise longitude
        // comes first: longitude "116.4" and latitude "39.9" give "116.4,39.9".
        if (TextUtils.isEmpty(longitudeValue) || TextUtils.isEmpty(latitudeValue)) {
            return "";
        }
        return longitudeValue + "," + latitudeValue;
    }

    public static String getGpsArea(Context context) {
        FeedbackConfig config = FeedbackConfig.getInstance();
        String gpsArea = config.getGpsArea();
        // Null is turned into an empty string so the gps_area key is always present in the
        // payload.
        if (gpsArea == null) {
            gpsArea = "";
        }
        return gpsArea;
    }


}
