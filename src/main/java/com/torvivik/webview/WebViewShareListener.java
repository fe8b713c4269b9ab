/*
 * WebViewActivity and WebViewShareHelper implement this; WebViewActivity passes both calls on to
 * its helper.
 */
package com.torvivik.webview;

/**
 * Takes a web page's share requests from the JS bridge: share with a type (0 or less: let the user pick), or
 * with the page's own share data.
 */
public interface WebViewShareListener {
    void shareWithType(int type);

    void shareWithShareData(int type, String title, String content, String icon, String url, String statistic);
}
