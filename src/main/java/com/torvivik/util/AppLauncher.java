/*
 * Starts another installed app by package name, and opens non-web URLs in whatever external app
 * handles them. launchApp tries the package manager's launch intent first and falls back to
 * launchMainActivity, which starts the first activity the package resolves for ACTION_MAIN. Every
 * entry point prints and swallows exceptions, so a failed launch is silent to the caller.
 */
package com.torvivik.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.torvivik.common.PackageUtils2;

import java.util.List;

public class AppLauncher {

    /**
     * 尝试找到app的启动Activity启动，有launch Activity时一般可以直接打开app，否则选择MainActivity打开
     *
     * @param context     上下文
     * @param packageName app包名
     */
    public static void launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK is required when the context is not an Activity; without it
                // startActivity throws from an application or service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(intent);
            } else {
                //未找到对应的启动activity
                launchMainActivity(context, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过MainActivity打开应用
     */
    private static void launchMainActivity(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch below swallows it and nothing starts.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // An empty query result makes next() throw, which lands in the catch and launches
            // nothing; only the first resolved activity is ever used.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String tmpPackageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(tmpPackageName, className));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //启动app
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static boolean openExternalUrl(Context context, String url) {
        // URLUtil.isNetworkUrl is true for http and https, so those return false here and only
        // other schemes, such as app deep links, are handed to another app.
        if (context == null || TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url)) {
            return false;
        }

        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolvability first avoids ActivityNotFoundException; the method returns
            // true only when an activity was actually started.
            if (PackageUtils2.isIntentResolvable(context, intent)) {
                context.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
