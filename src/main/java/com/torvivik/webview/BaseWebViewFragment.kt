/*
 * Abstract fragment that sets up a WebView screen the first time it becomes visible. It inflates
 * the layout and then runs the subclass hooks in a fixed order: arguments, views, error views,
 * WebView setup, then loading. showLoading, showError and showSuccess switch between the loading
 * view, the WebView and the error view. On resume, pause and destroy the fragment forwards the
 * lifecycle to the WebView and tears it down at the end. Share requests from the page go to a
 * lazily created share helper.
 */
package com.torvivik.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.torvivik.R
import com.torvivik.base.BaseLazyFragment
import com.torvivik.util.EventBusUtil
import com.torvivik.util.WebViewConfigurator
import com.torvivik.view.WebProgressBar
import com.torvivik.webview.WebViewManager.Companion.TYPE_NO_NETWORK
import com.torvivik.webview.WebViewManager.Companion.TYPE_REQ_ERROR

abstract class BaseWebViewFragment : BaseLazyFragment(), WebViewShareListener {
    protected var mWebViewUrl: String? = null
    protected var mWebView: WebView? = null
    protected var mLoadingView: View? = null
    protected var mProgressBar: WebProgressBar? = null
    protected var mErrorView: View? = null
    protected var mErrorRetyView: View? = null
    protected var mErrorTextView: TextView? = null
    protected var mErrorImageView: ImageView? = null
    // The page's share data goes to the app's share dialog or straight to the chosen share.
    private val mShare by lazy { WebViewShareHelper(activity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    protected override fun onViewFirstVisible(
        inflater: LayoutInflater,
        parent: View,
        savedInstanceState: Bundle?
    ) {
        // Inside this block `this` is the layout id; an id of 0 skips inflation and every hook
        // after it, including loadData.
        with(getContentViewId()) {
            if (this != 0) {
                // The cast throws if the parent is not a ViewGroup.
                val root = inflateAndAddView(inflater, this, parent as ViewGroup)
                dealWithArguments()
                // initView must assign mWebView before initWebView runs, because every setup step
                // uses safe calls and silently does nothing on a null WebView.
                initView(root)
                initErrorView()
                initWebView();
                loadData()
            }
        }
    }

    private fun initWebView() {
        WebViewManager.addConfigToWebView(mWebView)
        // A null client from the subclass leaves the WebView's current client in place.
        createWebViewClient()?.let {
            mWebView?.webViewClient = it
        }
        createWebChromeClient()?.let {
            mWebView?.webChromeClient = it
        }
        WebViewConfigurator.addConfig(mWebView, activity)
        // JS setup runs last, so it works on a WebView that already has both clients and all
        // settings.
        initJs()
    }

    abstract fun loadData()

    abstract fun createWebViewClient(): WebViewClient?

    abstract fun createWebChromeClient(): WebChromeClient?

    abstract fun dealWithArguments()

    abstract fun releaseOnDestory()

    abstract fun getContentViewId(): Int

    abstract fun initJs()

    abstract fun initView(view: View?)

    abstract fun initErrorView()

    protected fun showLoading() {
        setLoadingLayoutVisible(true)
        setWebViewLayoutVisible(false)
        setPageErrorLayoutVisible(false, TYPE_REQ_ERROR)
    }

    protected fun showError(type: Int) {
        setLoadingLayoutVisible(false)
        setWebViewLayoutVisible(false)
        setPageErrorLayoutVisible(true, type)
    }

    protected fun showSuccess() {
        setLoadingLayoutVisible(false)
        setWebViewLayoutVisible(true)
        setPageErrorLayoutVisible(false, TYPE_REQ_ERROR)
    }

    private fun setWebViewLayoutVisible(visible: Boolean) {
        mWebView?.apply {
            // INVISIBLE keeps the WebView's layout space, while the loading and progress views use
            // GONE and collapse.
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    protected fun setLoadingProgress(progress: Float) {
        mProgressBar?.apply { setProgress(progress) }
    }

    protected fun setLoadProgressBarVisible(visible: Boolean) {
        mProgressBar?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Open so subclasses can replace how the loading state is shown.
     */
    protected open fun setLoadingLayoutVisible(visible: Boolean) {
        mLoadingView?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun setPageErrorLayoutVisible(visible: Boolean, type: Int) {
        mErrorRetyView?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
        // The type only picks the image and text when the view is shown, so the type that
        // showLoading and showSuccess pass is ignored.
        if (visible) refreshErrorView(type)
    }

    private fun refreshErrorView(type: Int) {
        when (type) {
            TYPE_REQ_ERROR -> {
                mErrorImageView?.apply {
                    setImageResource(R.drawable.webview_net_error)
                }
                mErrorTextView?.apply {
                    setText(R.string.network_request_failed)
                }
            }
            TYPE_NO_NETWORK -> {
                mErrorImageView?.apply {
                    setImageResource(R.drawable.webview_without_network)
                }
                mErrorTextView?.apply {
                    setText(R.string.network_request_failed)
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        // The WebView is built lazily on first visibility, so an earlier resume skips this block.
        if (mWebView != null) {
            mWebView?.onResume()
            // Calls the page's dataRefresh function on every resume, including the first resume
            // after the page loads.
            mWebView?.loadUrl("javascript:dataRefresh()")
        }
        super.onResume()
    }

    override fun onPause() {
        mWebView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent and stopped before destroy(); nulling the
            // field afterwards makes the later safe calls in onPause and onResume do nothing.
            val parent = mWebView!!.parent
            if (parent is ViewGroup) {
                parent.removeView(mWebView)
            }
            mWebView!!.visibility = View.GONE
            mWebView!!.stopLoading()
            mWebView!!.removeAllViews()
            mWebView!!.destroy()
            mWebView = null
            System.gc()
        }
        EventBusUtil.unregister(this)
        // Subclass cleanup runs after the WebView is gone and after the EventBus unregistration.
        releaseOnDestory()
        super.onDestroy()
    }

    override fun shareWithType(type: Int) {
        mShare.shareWithType(type)
    }

    override fun shareWithShareData(type: Int, title: String?, content: String?, icon: String?, url: String?, statistic: String?) {
        mShare.shareWithShareData(type, title, content, icon, url, statistic)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
