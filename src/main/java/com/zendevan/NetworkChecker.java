/*
 * Reports whether an active network is connected. It uses a ConnectivityManager taken on first use
 * from the Application context and cached in a static field until release() clears it.
 */
package com.zendevan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device is online; the screens let go of the service handle when they close. */
public class NetworkChecker {
    private static ConnectivityManager connectivity;

    public static boolean isConnected() {
        if (connectivity == null) {
            connectivity = (ConnectivityManager) AppConfig.getInstance().getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // When there is no active network, info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void release() {
        connectivity = null;
    }
}
