// Stand-in for MobSDK (com.mob.MobSDK), the base of ShareSDK: it keeps the application context the share SDK works in.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
