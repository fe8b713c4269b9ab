// Stand-in for the security SDK's set-up (com.secsdk.core.SecSdkConfig); its native part is not here.
package com.secsdk.core;

import android.content.Context;

public class SecSdkConfig {
    /** The real SDK loads and configures its native library; without it there is nothing to set up. */
    public static void init(Context context, String appKey) {
    }
}
