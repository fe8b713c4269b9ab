/*
 * Shared WebView setup: error-type constants and a helper that applies configurator settings and
 * enables cookies.
 */
package com.torvivik.webview

import android.webkit.CookieManager
import android.webkit.WebView
import com.torvivik.util.WebViewConfigurator

class WebViewManager {

    companion object {
        /**
         * Passed to showError to pick the error artwork.
         */
        const val TYPE_NO_NETWORK = 0X0001
        const val TYPE_REQ_ERROR = 0X0002

        @JvmStatic
        fun addConfigToWebView(webView: WebView?) {
            // A null WebView skips everything, including enabling cookies.
            if (webView != null) {
                WebViewConfigurator.addConfig(webView)
                WebViewConfigurator.configure()
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
            }
        }
    }

}
