/*
 * Web page activity for coupon links that loads its URL through TaobaoAuthManager inside the
 * inherited WebView. It reloads that URL once the user has become logged in to Alibc after leaving
 * the page. The static launchers pass the title and URL as extras, onPause and onResume track
 * login state across a pause, and onDestroy releases the helper.
 */
package com.torvivik.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.torvivik.alibc.TaobaoAuthManager;
import com.torvivik.common.ActivityUtils;

import java.util.HashMap;

public class CouponWebViewActivity extends WebViewActivity {
    /**
     * True when the user was not logged in at the last pause; cleared once the resumed page has
     * been reloaded.
     */
    private boolean loginPending;

    private TaobaoAuthManager alibcHelper;

    public static void launchCouponPage(Context context, String title, String url) {
        // A null or empty URL starts nothing.
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("webview_title", title);
            extras.put("webview_url", url);
            ActivityUtils.startActivityWithExtras(context, CouponWebViewActivity.class, extras);

        }
    }

    public static void launchCouponPage(Context context, String title, String url, boolean extraFlag) {
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("webview_title", title);
            extras.put("webview_url", url);
            ActivityUtils.startActivityWithExtras(context, CouponWebViewActivity.class, extras);
        }
    }

    @Override
    protected void onReadIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the page pauses while the user is logged out, the user logs in elsewhere, and
        // on resume the initial URL is loaded again once.
        if (loginPending && AlibcLogin.getInstance().isLogin()) {
            loadInitialUrl();
            loginPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        loginPending = !AlibcLogin.getInstance().isLogin();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alibcHelper != null) {
            alibcHelper.release();
        }
    }

    // Opens the page through the Alibc trade helper inside this activity's WebView
    @Override
    protected void loadInitialUrl() {

        // Needs both pageUrl and webView from the base activity; the helper is created on the
        // first load and reused for later reloads.
        if (!TextUtils.isEmpty(pageUrl) && webView != null) {
            if (alibcHelper == null) {
                alibcHelper = new TaobaoAuthManager(this);
            }
            alibcHelper.openInWebView(webView, webViewClient, chromeClient, pageUrl, OpenType.Auto);
        }
    }
}
