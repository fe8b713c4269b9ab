/*
 * Runs QQ login through the Tencent SDK, then logs in at the user centre with QQ's result. login
 * builds a fresh listener and stores it in the public uiListener field. The screen must pass QQ's
 * activity result to that listener, and release() drops it when the screen closes. QQ errors and
 * cancellation reach the same callback.onError as user-centre failures.
 */
package com.zendevan;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.network.callback.Response2345Callback;

import org.json.JSONObject;

/**
 * Third-party login: QQ signs the user in, and its openid and token log in at the user centre,
 * whose reply (with the login cookie) goes to the caller's callback.
 */
public class RequestHub {
    public static final int TYPE_QQ = 1;
    /** The host's QQ Connect app id. */
    private static final String QQ_APP_ID = "QQ_APP_ID";

    /**
     * Created eagerly and shared. uiListener is a single field, so a second login replaces the
     * first login's listener.
     */
    public static RequestHub instance = new RequestHub();

    /** Hears QQ's answer; the screen hands it QQ's activity result. */
    public IUiListener uiListener;

    /** Logs in with the third party of the type (QQ is the only one). */
    public void login(int type, Activity activity, final Response2345Callback callback) {
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The successful response is cast to a JSONObject. If openid or access_token is
                // missing, optString sends an empty string in its place.
                JSONObject json = (JSONObject) response;
                UserCenter2345Manager.getInstance().qqLogin(UserCenterConfig.MID, json.optString("openid"),
                        json.optString("access_token")).execute(callback);
            }

            @Override
            public void onError(UiError error) {
                callback.onError(new Exception(error.errorMessage));
            }

            @Override
            public void onCancel() {
                callback.onError(new Exception("QQ登录已取消"));
            }
        };
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).login(activity, "all", uiListener);
    }

    public void release() {
        uiListener = null;
    }
}
