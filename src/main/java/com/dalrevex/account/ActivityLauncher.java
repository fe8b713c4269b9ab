/*
 * Starts activities in another installed app through an explicit component, adding the caller's
 * package name as "package_from". Both methods swallow every exception, including a missing target
 * app or activity. Only startClientReceiveActivity reports, by its return value, whether
 * startActivity returned normally.
 */
package com.dalrevex.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevan.library1.util.PackageUtils;

/**
 * 用于拉起其他宿主中的联登页面
 */

public class ActivityLauncher {
    /**
     * 显示包来源的授权页
     */
    public static void startAuthorizationActivity(Context context, String toPackage) {

        try {
            if (context == null || TextUtils.isEmpty(toPackage)) {
                return;
            }
            ComponentName cn = new ComponentName(toPackage, "com.dalrevex.ui.UnionAuthorizationActivity");
            Intent intent = new Intent();

            String packageName = PackageUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageName)) {
                intent.putExtra("package_from", packageName);
            }

            // NEW_TASK lets the start succeed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 显示客户端授权后返回的页面
     */
    public static boolean startClientReceiveActivity(Context context, String mid, String toPackage, String cookie) {
        boolean result = false;

        try {
            if (context == null || TextUtils.isEmpty(toPackage)) {
                return result;
            }
            ComponentName cn = new ComponentName(toPackage, "com.dalrevex.ui.UnionClientReciveActivity");
            Intent intent = new Intent();

            String packageName = PackageUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageName)) {
                intent.putExtra("package_from", packageName);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);

            // mid and cookie are passed even when null or empty; only toPackage is checked.
            intent.putExtra("key_mid", mid);
            intent.putExtra("key_cookie", cookie);
            intent.putExtra("key_package_name", toPackage);

            context.startActivity(intent);
            // Reached only when startActivity did not throw.
            result = true;
        } catch (Exception e){
        }
        return result;
    }
}
