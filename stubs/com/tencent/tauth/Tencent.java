// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent), not served by any registry. There is no QQ
// app here: login signs in at once as this device's QQ user (an openid made from the device and app ids, a
// fresh access token), answering on the main thread as QQ's activity result would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + "/" + device).getBytes("UTF-8"));
            answer.put("ret", 0);
            answer.put("openid", String.format("%032X", new BigInteger(1, digest)));
            answer.put("access_token", new BigInteger(128, new SecureRandom()).toString(16));
            answer.put("expires_in", 7776000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub always answers onComplete and never calls onError or onCancel, unlike
                // QQ's SDK, which calls onCancel when the user backs out of the login.
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    /** QQ's activity result: the stand-in has none to deliver (login answered directly). */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
