// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade.AlibcTrade), not served by any
// registry. A page opens in the caller's WebView when one is given; otherwise in the Taobao (or Tmall) client for
// OpenType.Native, else in any app that views the URL. With no client installed, the fail mode
// AlibcNativeFailModeJumpDOWNLOAD opens the client's store page; when nothing can open, the callback gets a failure.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;

import java.util.Map;

public class AlibcTrade {
    public static final int CODE_NO_CLIENT = 1002;

    /** taokeParams: the SDK's AlibcTaokeParams; the app passes none. */
    public static int openByUrl(Activity activity, String identity, String url, WebView webView, WebViewClient webViewClient,
                                WebChromeClient webChromeClient, AlibcShowParams showParams, Object taokeParams,
                                Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (webView != null) {
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            webView.loadUrl(url);
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (showParams != null && showParams.getOpenType() == OpenType.Native) {
            String client = "tmall".equals(showParams.getClientType()) ? "com.tmall.wireless" : "com.taobao.taobao";
            intent.setPackage(client);
            if (intent.resolveActivity(activity.getPackageManager()) == null
                    && showParams.getNativeOpenFailedMode() == AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + client)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onFailure(CODE_NO_CLIENT, "no app opens " + url);
            }
            return -1;
        }
        activity.startActivity(intent);
        return 0;
    }
}
