/*
 * Two ways to leave a user-centre activity. One ends a successful flow: it shows a toast,
 * broadcasts the success, and finishes with result 2345. The other returns an avatar file path
 * with RESULT_OK.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Intent;

import com.torvivik.util.ToastUtil;

/**
 * Ends a user-centre flow that succeeded. type: 1 login, 2 bind or change, 3 registration, 4
 * third-party login. The message is shown, every open user-centre screen is closed with result
 * 2345 (the "com.usercenter.loginsuccess" broadcast), and so is this one.
 */
public class LoginResultHelper {
    public static void handleResult(Activity activity, int type, String msg) {
        ToastUtil.showShortToast(msg);
        // The broadcast is limited to the app's own package, so only receivers in this app hear
        // it. The type argument is not read here.
        activity.sendBroadcast(new Intent("com.usercenter.loginsuccess").setPackage(activity.getPackageName()));
        activity.setResult(2345);
        activity.finish();
    }

    /** Hands the new avatar's file path to the screen that opened the avatar page (extra "path"). */
    public static void handleAvatarPath(Activity activity, String path) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", path));
        activity.finish();
    }
}
