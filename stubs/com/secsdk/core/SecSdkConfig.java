// Stand-in for the security SDK's set-up (com.secsdk.core.SecSdkConfig, also named com.sec.sdk.SecSdkConfig by the
// app); its native part is not here.
package com.secsdk.core;

import android.content.Context;

public class SecSdkConfig {
    /** The real SDK loads and configures its native library; without it there is nothing to set up. */
    public static void init(Context context, String appKey) {
    }

    /** Loads one of the app's native libraries; none is packed here, so this throws UnsatisfiedLinkError. */
    public static void loadSo(Context context, String libName) {
        System.loadLibrary(libName);
    }
}
