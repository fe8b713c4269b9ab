/*
 * Runs login through AlibcSdkHelper and then opens a URL in one of three places: the SDK trade
 * page, a caller's WebView, or the Taobao browser page. authorize and loginAndOpen record whether
 * a session already existed before login. That flag decides whether statistic events fire, whether
 * a toast shows, and whether opening is delayed. The callbacks share the held Activity, its
 * application Context and an optional AuthListener. release drops the activity and listener
 * references, and each listener call is null-checked.
 */
package com.torvivik.alibc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.torvivik.R;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.PackageUtils2;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.webview.WebViewActivity;

/**
 * 淘宝授权管理
 */
public class TaobaoAuthManager {
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    /**
     * Delay in milliseconds between a fresh login succeeding and opening the URL.
     */
    private static final int DELAY_MS = 1000;
    private AuthListener listener;
    private Activity activity;
    /**
     * Application context used for toasts and string lookups; it stays null when the constructor
     * gets a null activity.
     */
    private Context context;

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    public TaobaoAuthManager(Activity activity) {
        this.activity = activity;
        if (this.activity != null) {
            context = this.activity.getApplicationContext();
        }
    }

    public boolean isAuthorized() {
        return AlibcSdkHelper.isLoggedIn(AlibcLogin.getInstance());
    }

    /**
     * 执行授权
     */
    public void authorize() {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Captured before login, so the callbacks can tell a fresh authorization from a re-login
        // of an existing session; only fresh ones send statistic events.
        final boolean wasLoggedIn = AlibcSdkHelper.isLoggedIn(alibcLogin);
        if (!wasLoggedIn) {
            WlbStatisticHelper.onEvent("alibc_auth_start");
        }
        AlibcSdkHelper.login(alibcLogin, new AuthCallback() {
            @Override
            public void onSuccess(int loginResult) {
                 if(listener!=null) {
                     listener.onAuthSuccess();
                 }
                if (!wasLoggedIn) {
                    WlbStatisticHelper.onEvent("alibc_auth_success");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onAuthFailure();
                }
                if (!wasLoggedIn) {
                    WlbStatisticHelper.onEvent("alibc_auth_failure");
                }
            }
        });
    }

    /**
     * 电商平台退出登录
     *
     * @param callback
     */
    public void logout(AuthCallback callback) {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        AlibcSdkHelper.logout(alibcLogin, callback);
    }

    /**
     * 登录不成功，直接打开淘宝H5；若成功，等待授权，因需要等待一段时间才会生效，所以延迟1000ms打开
     */
    public void loginAndOpen(final String url, final boolean openNative) {
        // With no URL there is nothing to open, so login is not attempted.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        final boolean wasLoggedIn = AlibcSdkHelper.isLoggedIn(alibcLogin);
        if (!wasLoggedIn) {
            WlbStatisticHelper.onEvent("alibc_auth_start");
        }
        AlibcSdkHelper.login(alibcLogin, new AuthCallback() {
            @Override
            public void onSuccess(int loginResult) {
                // Fresh-login feedback (two events and a toast) runs only with a context; the
                // success event is skipped when context is null, unlike in authorize.
                if (context != null && !wasLoggedIn) {
                    WlbStatisticHelper.onEvent("alibc_authorization_sucess");
                    Toast.makeText(context, R.string.alibc_authorization_sucess, Toast.LENGTH_SHORT).show();
                    WlbStatisticHelper.onEvent("alibc_auth_success");
                }

                // Stops before notifying the listener or opening anything once the activity can no
                // longer be used.
                if (ActivityUtils.isUnusable(activity)) {
                    return;
                }

                if (listener != null) {
                    listener.onAuthSuccess();
                }

                if (wasLoggedIn) {
                    openTaobaoNative(url, openNative);
                } else {
                    // 若成功，等待授权，因需要等待一段时间才会生效，所以延迟打开
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openTaobaoNative(url, openNative);
                        }
                    }, DELAY_MS);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // With a null context a failure does nothing at all: no open and no event. The
                // listener is not notified on failure here, unlike in authorize.
                if (context != null) {
                    // Only a cancellation (111) of an existing session still opens the trade page.
                    // For example, code 111 on a fresh login, or any other code, falls back to the
                    // browser page.
                    if (wasLoggedIn && code == AlibcSdkHelper.LOGIN_CANCELLED_CODE) {
                        openTaobaoNative(url, openNative);
                    } else {
                        // 直接打开淘宝H5
                        openTaobaoBrowser(url);
                    }
                    if (!wasLoggedIn) {
                        WlbStatisticHelper.onEvent("alibc_auth_failure");
                    }
                }
            }
        });
    }

    /**
     * 打开淘宝Native
     * @param url
     */
    private void openTaobaoNative(String url, boolean openNative) {
        if (ActivityUtils.isUnusable(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        // openNative true forces OpenType.Native; false gives OpenType.Auto, leaving the choice to
        // the SDK. No result callback is passed.
        AlibcSdkHelper.openTrade(activity, url, openNative ? OpenType.Native : OpenType.Auto, AlibcSdkHelper.TAOBAO_TYPE, null);
    }

    /**
     * 在webView内部打开
     * @param webView webView
     * @param url     url
     */
    public void openInWebView(WebView webView, WebViewClient webviewClient, WebChromeClient webChromeClient, String url, OpenType openType) {
        // Returns without opening when there is no WebView, as well as when the activity is
        // unusable or the URL is empty.
        if (ActivityUtils.isUnusable(activity) || TextUtils.isEmpty(url) || webView == null) {
            return;
        }

        AlibcSdkHelper.openTradeWithView(activity, webView, webviewClient, webChromeClient, url, openType, AlibcSdkHelper.TAOBAO_TYPE, null);
    }

    /**
     * 打开淘宝H5
     */
    private void openTaobaoBrowser(String taobaoh5Url) {
        if (!TextUtils.isEmpty(taobaoh5Url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(taobaoh5Url);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
            // 已安装淘宝则用淘宝浏览页打开，否则用内置WebView打开
            try {
                if (PackageUtils2.isPackageInstalled(ActivityTracker.getApplication(), "com.taobao.taobao")) {
                    ActivityTracker.getApplication().startActivity(intent);
                } else {
                    // When the Taobao app is missing, the URL opens in the app's own
                    // WebViewActivity under the default goods-detail title.
                    WebViewActivity.launchPage(ActivityTracker.getApplication(),
                            context.getString(R.string.goods_detail_default_title), taobaoh5Url);
                }
            } catch (Exception e) {
                // Any exception from either launch is reported as an event and a failure toast.
                WlbStatisticHelper.onEvent("alibc_authorization_failed");
                Toast.makeText(context, R.string.alibc_authorization_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 释放
     */
    public void release() {
        // context is kept, so toasts and string lookups still work after release.
        activity = null;
        listener = null;
    }

    public interface AuthListener {
        void onAuthSuccess();

        void onAuthFailure();
    }
}
