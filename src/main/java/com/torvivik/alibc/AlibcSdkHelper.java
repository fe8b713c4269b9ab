/*
 * Wraps the trade SDK's login, logout and URL-opening calls behind null checks, so callers get
 * results through one callback path. login and logout forward SDK results to an AuthCallback.
 * Before showing the login UI, login clears a leftover in-progress login flag, and it clears the
 * flag again when the SDK reports code 111. openTrade passes to openTradeWithView with no WebView;
 * that method builds show parameters and a one-entry partner-key map, then calls
 * AlibcTrade.openByUrl. All members are static and no state is kept between calls.
 */
package com.torvivik.alibc;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ali.auth.third.login.util.LoginStatus;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.torvivik.common.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

public class AlibcSdkHelper {
    /**
     * Passed as the back URL, so the external app can return to this app through this scheme.
     */
    private static final String BACK_URL_SCHEME = "alisdk://";//从淘宝返回本app使用的scheme
    public static final String TAOBAO_TYPE = "taobao";
    public static final String TMALL_TYPE = "tmall";

    private static final String TAOKE_APP_KEY = "YOUR_TAOKE_APP_KEY";
    /**
     * Failure code that login treats as a cancellation; TaobaoAuthManager compares against it as
     * well.
     */
    public static final int LOGIN_CANCELLED_CODE = 111;

    /**
     * 是否已授权
     */
    public static boolean isLoggedIn(AlibcLogin alibcLogin) {
        // A null SDK instance counts as not logged in rather than throwing.
        if (alibcLogin == null || !alibcLogin.isLogin()) {
            return false;
        }
        return true;
    }

    /**
     * 阿里电商登录
     */
    public static void login(final AlibcLogin alibcLogin, final AuthCallback callback) {
        // Returns without any report: a null SDK instance here does not reach the callback, unlike
        // in logout.
        if (alibcLogin == null || callback == null) {
            return;
        }
        // 若仍处于登录中状态，先重置
        if (LoginStatus.isLogining()) {
            // Clears a flag left set by an earlier unfinished login before the login UI is shown
            // again.
            LoginStatus.resetLoginFlag();
        }
        try {
            alibcLogin.showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    // Only the numeric result is forwarded; the two strings from the SDK are
                    // dropped.
                    callback.onSuccess(i);
                }

                @Override
                public void onFailure(int i, String s) {
                    callback.onFailure(i, s);
                    // 返回该错误码时，把login状态重置下
                    if (i == LOGIN_CANCELLED_CODE) {
                        // On cancellation the flag is reset after the caller's onFailure has
                        // already run, so the next login attempt starts from a cleared state.
                        LoginStatus.resetLoginFlag();
                    }
                }
            });
        } catch (Throwable e) {
            // Any exception or error thrown while showing the login is reported as code -1, with
            // the throwable's message appended.
            callback.onFailure(-1, "alibcLogin failed with Exception:" + e.getMessage());
        }
    }

    /**
     * 阿里电商登出
     */
    public static void logout(final AlibcLogin alibcLogin, final AuthCallback callback) {
        if (alibcLogin == null) {
            if (callback != null) {
                // A null SDK instance is reported as failure -1 with an empty message; a null
                // callback is tolerated on every path here.
                callback.onFailure(-1, "");
            }
        } else {
            alibcLogin.logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    if (callback != null) {
                        callback.onSuccess(i);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (callback != null) {
                        callback.onFailure(i, s);
                    }
                }
            });
        }
    }

    /**
     * 打开交易页面.
     * @param activity
     * @param url
     * @param openType 打开方式（wap/native...）
     * @param type 打开平台 taobao / tmall
     * @param callback
     */
    public static void openTrade(Activity activity, String url, OpenType openType, String type, AlibcTradeCallback callback) {
        openTradeWithView(activity, null, null, null, url, openType, type, callback);
    }

    public static void openTradeWithView(Activity activity, WebView webView, WebViewClient webviewClient, WebChromeClient webChromeClient,
                                         String url, OpenType openType, String type, AlibcTradeCallback callback) {
        // Returns without calling the callback when the activity is null or unusable, the URL is
        // empty, or the type is neither "taobao" nor "tmall".
        if (activity == null || ActivityUtils.isUnusable(activity) || TextUtils.isEmpty(url)||!isSupportedClientType(type)) {
            return;
        }
        //页面显示参数
        AlibcShowParams alibcShowParams=new AlibcShowParams();
        alibcShowParams.setOpenType(openType);
        alibcShowParams.setClientType(type);
        alibcShowParams.setBackUrl(BACK_URL_SCHEME);
        // When the native app cannot be opened, the SDK is told to take the download route.
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);

        try {
            // The caller's callback is wrapped so a null one is tolerated; openTrade passes null
            // WebView and clients, leaving the display to the SDK.
            AlibcTrade.openByUrl(activity, "", url, webView,
                    webviewClient,webChromeClient,alibcShowParams, null, buildTaokeParams(), new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult result) {
                            if (callback != null) {
                                callback.onTradeSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.onFailure(code, msg);
                            }
                        }
                    });
        } catch (Throwable e){
            // Exceptions from openByUrl are only printed; the caller's callback is never told.
            e.printStackTrace();
        }
    }

    /**
     * 构造淘客参数
     * @return
     */
    private static Map<String, String> buildTaokeParams() {
        // A new map is built on each call, holding the single partner-key entry.
        Map<String, String> taoke = new HashMap<>();
        taoke.put("taokeAppkey", TAOKE_APP_KEY);
        return taoke;
    }

    private static boolean isSupportedClientType(String clientType) {
        // Exact, case-sensitive match; a null type yields false.
        return TAOBAO_TYPE.equals(clientType) || TMALL_TYPE.equals(clientType);
    }
}
