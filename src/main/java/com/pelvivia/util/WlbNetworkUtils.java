/*
 * Reports on the active network from ConnectivityManager: whether it is connected, and a coarse
 * label for its kind. Both methods return their negative value, false or "unknown", when the
 * Context, the manager or the active network is missing, or when the network is not connected.
 */
package com.pelvivia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class WlbNetworkUtils {
    public static final String NETWORK_TYPE_2G = "2G";

    public static final String NETWORK_TYPE_3G = "3G";

    public static final String NETWORK_TYPE_4G = "4G";

    public static final String NETWORK_TYPE_WIFI = "WiFi";

    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        if (null != context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == manager) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A non-null active network can still be connecting, so isConnected is also required.
            connected = info != null && info.isConnected();
        }
        return connected;
    }

    public static String getNetworkTypeDes(Context context) {
        String type = NETWORK_TYPE_UNKNOWN;

        if (context == null) {
            return type;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return type;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return type;
        }

        int nType = info.getType();
        int nSubType = info.getSubtype();

        // Only Wi-Fi and mobile get a label. Any other type, such as Ethernet or Bluetooth, stays
        // "unknown".
        switch (nType) {
            case ConnectivityManager.TYPE_WIFI:
                type = NETWORK_TYPE_WIFI;
                break;

            case ConnectivityManager.TYPE_MOBILE:
                // Only the listed subtypes map: LTE gives "4G" and UMTS gives "3G". A mobile
                // subtype not listed here, such as HSPA+ or NR, leaves "unknown".
                if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = NETWORK_TYPE_2G;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                    type = NETWORK_TYPE_3G;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    type = NETWORK_TYPE_4G;
                }
                break;
        }
        return type;
    }

}
