/*
 * Maps the network class that NetworkUtils2 reports for the shared context to a short lowercase
 * label.
 */
package com.jaltetor.commonlib.utils;

import com.torvivik.util.NetworkUtils2;

/**
 * 当前网络类型的名字："wifi"、"2g"、"3g"、"4g"、"unknown"，无网络时为 "none"
 */
public class NetStateUtils {

    public static String getNetworkType() {
        switch (NetworkUtils2.getNetworkClass(CommonUtil.getContext())) {
            case NetworkUtils2.NETWORK_WIFI:
                return "wifi";
            case NetworkUtils2.NETWORK_2G:
                return "2g";
            case NetworkUtils2.NETWORK_3G:
                return "3g";
            case NetworkUtils2.NETWORK_4G:
                return "4g";
            case NetworkUtils2.NETWORK_NONE:
                return "none";
            // Any value NetworkUtils2 returns that is not matched above lands here.
            default:
                return "unknown";
        }
    }
}
