/*
 * Applies shared WebView settings and a download handler, and turns content debugging on or off
 * for the whole process. configure acts on all WebViews, while the two addConfig overloads each
 * handle a single view and do different things, so a page that needs both must call both.
 */
package com.torvivik.util;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvivik.common.log.Logger;

/**
 * Settings the app's web pages need: scripts and DOM storage on, pages fitted to the width, http content in
 * https pages, and downloads handed to the app that opens them.
 */
public class WebViewConfigurator {

    public static void addConfig(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the next line, this lets a page with a wide layout start zoomed out to fit
        // the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from Lollipop onward; older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /** Process-wide: the pages can be inspected in development builds. */
    public static void configure() {
        // setWebContentsDebuggingEnabled exists only from KitKat onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Debugging follows Logger.devDebug.
            WebView.setWebContentsDebuggingEnabled(Logger.devDebug);
        }
    }

    /**
     * This overload only sets the download listener; the settings come from the one-argument
     * addConfig.
     */
    public static void addConfig(WebView webView, final Activity activity) {
        if (webView == null || activity == null) {
            return;
        }
        // Every download goes to AppLauncher.openExternalUrl with just the URL; user agent,
        // content disposition, MIME type and length are ignored.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                AppLauncher.openExternalUrl(activity, url));
    }
}
