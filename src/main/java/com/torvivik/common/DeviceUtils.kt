/*
 * JvmName exposes these top-level functions to Java as static methods of DeviceUtils.
 */
@file:JvmName("DeviceUtils")

package com.torvivik.common

import com.torvivik.util.NetworkUtils2

/**
 * Stores the push token a push channel registered (platform 1 Umeng, 2 MiPush).
 */
fun setAppInfo(token: String?, platform: Int) {
    // Each platform gets its own key, for example push_token_2 for platform 2; a null token is
    // stored as an empty string.
    SharedPrefs.putString("push_token_$platform", token ?: "")
}

/**
 * "wifi", "4g", "3g", "2g" or "unknown" for the active network; "" without one.
 */
fun getNetworkType(): String {
    return when (NetworkUtils2.getNetworkClass(CommonProfile.context)) {
        NetworkUtils2.NETWORK_WIFI -> "wifi"
        NetworkUtils2.NETWORK_4G -> "4g"
        NetworkUtils2.NETWORK_3G -> "3g"
        NetworkUtils2.NETWORK_2G -> "2g"
        NetworkUtils2.NETWORK_NONE -> ""
        else -> "unknown"
    }
}

/**
 * The app's distribution channel; the default push alias of a device without login.
 */
fun getChannelId(): String {
    // A null channel becomes an empty string, so callers never get null.
    return PackageUtils2.getChannel() ?: ""
}
