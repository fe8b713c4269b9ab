/*
 * Answers connectivity questions through ConnectivityManager: whether mobile or Wi-Fi is
 * connected, and which class of network is active. getNetworkClass packs either a TelephonyManager
 * network type or a negative sentinel into one int. toNetworkClass then maps that int to the
 * public constants, so the sentinels must stay outside the non-negative telephony type range.
 * Failures inside the connectivity calls are caught and give false or NETWORK_UNKNOWN instead of
 * an exception.
 */
package com.torvivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils2 {

    /**
     * Public network classes returned by getNetworkClass. NETWORK_WIFI and NETWORK_NONE equal the
     * internal sentinels below, so the mapping passes them through unchanged.
     */
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_WIFI = -101;
    public static final int NETWORK_NONE = -1;

    /**
     * Negative so they cannot collide with TelephonyManager network type codes in the switch of
     * toNetworkClass.
     */
    private final static int NETWORK_WIFI_INTERNAL = -101;
    private final static int NETWORK_NONE_INTERNAL = -1;

    /**
     * Returns whether the network is connected
     *
     * @param context the context
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context counts as not connected, and any exception in the lookups also leaves
        // false.
        if (context == null) {
            return false;
        }
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobileState = null;
            NetworkInfo activeNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (activeNetworkInfo != null) {
                mobileState = activeNetworkInfo.getState();
            }
            NetworkInfo.State wifiState = null;
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                wifiState = networkInfo.getState();
            }

            // Connected if either the mobile or the Wi-Fi NetworkInfo reports CONNECTED. States
            // such as CONNECTING count as not connected.
            if ((mobileState != null && mobileState == NetworkInfo.State.CONNECTED)
                    || (wifiState != null && wifiState == NetworkInfo.State.CONNECTED)) {
                isConnected = true;
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * Returns whether wifi is connected
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        boolean isWifiConnected = false;
        try {
            NetworkInfo.State mobileState = null;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi entry is checked. A missing entry or any state other than CONNECTED
            // gives false.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                mobileState = networkInfo.getState();
            }
            isWifiConnected = mobileState != null
                    && mobileState == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {

        }
        return isWifiConnected;
    }

    /**
     * Returns whether mobile network is connected
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }
        boolean isMobileConnected = false;
        try {
            NetworkInfo.State mobileState = null;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same test, applied to the mobile entry.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                mobileState = networkInfo.getState();
            }
            isMobileConnected = mobileState != null
                    && mobileState == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
        }
        return isMobileConnected;
    }

    public static boolean is2G(Context context) {
        // True only for the GPRS, CDMA, EDGE, 1xRTT and iDEN types, which map to NETWORK_2G.
        return getNetworkClass(context) == NETWORK_2G;
    }

    private static int toNetworkClass(int networkType) {
        int result = NETWORK_UNKNOWN;

        switch (networkType) {
            // default shares the UNKNOWN body, so any type not listed here, including newer radio
            // types, maps to NETWORK_UNKNOWN.
            default:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                result = NETWORK_UNKNOWN;
                break;
            case NETWORK_NONE_INTERNAL:
                result = NETWORK_NONE;
                break;
            case NETWORK_WIFI_INTERNAL:
                result = NETWORK_WIFI;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = NETWORK_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = NETWORK_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = NETWORK_4G;
                break;
        }
        return result;
    }

    public static int getNetworkClass(Context context) {
        // Starts as the none sentinel, so a null context or no usable active network yields
        // NETWORK_NONE.
        int internalNetworkClass = NETWORK_NONE_INTERNAL;

        if (null != context) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // The active network must be both available and connected; otherwise the none
                // sentinel stays.
                if (info != null && info.isAvailable()
                        && info.isConnected()) {
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        internalNetworkClass = NETWORK_WIFI_INTERNAL;
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        // For mobile, the raw TelephonyManager subtype is stored and classified
                        // later: LTE becomes NETWORK_4G and UMTS becomes NETWORK_3G.
                        internalNetworkClass = ((TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                    } else {
                        // Other transport types are reported as unknown rather than none.
                        internalNetworkClass = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is reported as unknown rather than none.
                internalNetworkClass = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
        }

        return toNetworkClass(internalNetworkClass);
    }
}
