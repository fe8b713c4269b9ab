/*
 * Answers connectivity questions from ConnectivityManager.getActiveNetworkInfo. A null context, a
 * missing service or any exception all count as no network. Each call queries the system afresh,
 * and nothing is cached.
 */
package com.galdetix.magician.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdetix.magician.loader.api.RuntimeEnv;

/**
 * The state of the device's active network.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is not yet connected counts as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The active network's type name ("WIFI", "MOBILE" …), or "NONE". */
    public static String getNetworkType() {
        // Takes its context from RuntimeEnv rather than from a parameter; when that context is
        // null, the answer is "NONE".
        NetworkInfo info = activeNetwork(RuntimeEnv.getInstance().getContext());
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
