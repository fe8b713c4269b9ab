/*
 * Fills the BaseWebViewFragment hooks for a plain page: the layout id, the URL argument, the view
 * lookups, the error area, both clients and the load. rootView links initView to initErrorView, so
 * initErrorView finds views only after initView has run. Page errors pick an error type from the
 * network state, and tapping the error area loads again.
 */
package com.torvivik.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.torvivik.R
import com.torvivik.api.HttpUtils
import com.torvivik.view.WebProgressBar

/**
 * A web page in a fragment: loads the argument "webview_url". A subclass's own layout holds the views by the
 * ids of fragment_webview: web_view (WebView), web_progress (WebProgressBar), web_error (the error area, tapped
 * to retry) with web_error_image and web_error_text.
 */
open class WebViewFragment : BaseWebViewFragment() {
    /**
     * Kept from initView; until then it is null and initErrorView finds nothing.
     */
    private var rootView: View? = null

    override fun getContentViewId(): Int {
        return R.layout.fragment_webview
    }

    override fun dealWithArguments() {
        // Missing arguments leave the URL null, and loadData then skips loading.
        mWebViewUrl = arguments?.getString("webview_url")
    }

    override fun initView(view: View?) {
        rootView = view
        mWebView = view?.findViewById(R.id.web_view)
        mProgressBar = view?.findViewById(R.id.web_progress)
    }

    override fun initErrorView() {
        mErrorRetyView = rootView?.findViewById(R.id.web_error)
        mErrorImageView = rootView?.findViewById<ImageView>(R.id.web_error_image)
        mErrorTextView = rootView?.findViewById<TextView>(R.id.web_error_text)
        // A tap retries through loadData, which clears the error state before loading.
        mErrorRetyView?.setOnClickListener { loadData() }
    }

    override fun createWebViewClient(): WebViewClient? {
        return object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                setLoadProgressBarVisible(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                setLoadProgressBarVisible(false)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // With no network the error is TYPE_NO_NETWORK; with a network it is
                // TYPE_REQ_ERROR.
                showError(if (HttpUtils.isNetworkAvailable()) WebViewManager.TYPE_REQ_ERROR else WebViewManager.TYPE_NO_NETWORK)
            }
        }
    }

    override fun createWebChromeClient(): WebChromeClient? {
        return object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                setLoadingProgress(newProgress.toFloat())
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Forwards the title to onReceiverTitle so subclasses can use it.
                onReceiverTitle(title)
            }
        }
    }

    /** The title of the loaded page. */
    open fun onReceiverTitle(title: String?) {
    }

    override fun initJs() {
    }

    override fun loadData() {
        val url = mWebViewUrl
        // A null or empty URL leaves both the view state and the WebView unchanged.
        if (!url.isNullOrEmpty()) {
            // Leaves the error state before the load starts, so a retry hides the error area.
            showSuccess()
            mWebView?.loadUrl(url)
        }
    }

    override fun releaseOnDestory() {
    }

    companion object {
        /**
         * A null URL is stored as-is, and loadData then does nothing.
         */
        fun newInstance(url: String?): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("webview_url", url)
            fragment.arguments = args
            return fragment
        }
    }
}
