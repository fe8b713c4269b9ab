/*
 * Hosts a web task page inside a WebView fragment with its own title bar, and exposes a JavaScript
 * bridge named "market" to that page. The title comes from the fragment arguments, which
 * instance() fills; if none was passed, the title the page reports is used instead. While a
 * particular package is missing, the fragment listens for new package installs. Two EventBus
 * events update the page on the main thread: one pushes the stored download data into page
 * JavaScript, and the other reloads the task URL.
 */
package com.torvivik.xqTask

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.torvivik.R
import com.torvivik.activity.InitApkBroadCastReceiver
import com.torvivik.common.PackageUtils2
import com.torvivik.common.SharedPrefs
import com.torvivik.config.AppConstants
import com.torvivik.event.InstallXQSucessRefreshEvent
import com.torvivik.event.UpdateTaskInfoEvent
import com.torvivik.os.ActivityTracker
import com.torvivik.util.DeviceUtils
import com.torvivik.util.StatusBarUtil
import com.torvivik.util.UrlUtils
import com.torvivik.webview.JavaInterface
import com.torvivik.webview.WebViewFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XQTaskFragment : WebViewFragment() {

    private var mTitleView: TextView? = null
    private var mDownloadInterface: JavaInterface? = null
    private var mBroadCastReceiver: InitApkBroadCastReceiver? = null
    private var mWebViewTitle: String? = null

    override fun getContentViewId(): Int {
        return R.layout.fragment_xq_task
    }

    override fun onReceiverTitle(title: String?) {
        // Use the page title only when no title was passed in and it is not just the page URL
        if (TextUtils.isEmpty(mWebViewTitle) && !TextUtils.isEmpty(title)) {
            var url: String? = null
            if (mWebView != null) {
                url = mWebView!!.url
            }
            // When the WebView has no URL, any non-empty page title is shown. Otherwise a title
            // that normalizes to the same string as the URL is skipped, so the bar never just
            // shows the address.
            if (TextUtils.isEmpty(url) || UrlUtils.normalizeUrl(url) != UrlUtils.normalizeUrl(title)) {
                if (mTitleView != null) {
                    mTitleView!!.text = title
                }
            }
        }
    }

    override fun releaseOnDestory() {
        super.releaseOnDestory()
        if (mDownloadInterface != null) {
            // Releases the JavaScript bridge built in initJs after the base class has done its own
            // cleanup.
            mDownloadInterface!!.destory()
        }
    }

    override fun loadData() {
        super.loadData()
        if (!TextUtils.isEmpty(mWebViewTitle)) {
            if (mTitleView != null) {
                mTitleView!!.text = mWebViewTitle
            }
        }
    }

    override fun dealWithArguments() {
        super.dealWithArguments()
        // The "webview_title" key matches the one written in instance(). If there are no arguments
        // the title stays null, which lets onReceiverTitle use the page title.
        mWebViewTitle = if (arguments != null) arguments!!.getString("webview_title") else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerInstallXQBradcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mBroadCastReceiver != null) {
            if (activity != null) {
                activity!!.unregisterReceiver(mBroadCastReceiver)
            }
            // Clearing the field stops a second onDestroy from unregistering the same receiver
            // again.
            mBroadCastReceiver = null
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        mTitleView = view?.findViewById(R.id.tv_title)
        StatusBarUtil.addStatusBarPadding(mTitleView)
    }

    @SuppressLint("JavascriptInterface")
    override fun initJs() {
        super.initJs()
        // The bridge is built here, once mWebView is available. releaseOnDestory later destroys
        // it.
        mDownloadInterface = JavaInterface(activity, mWebView)
        // The page's share calls reach this fragment.
        mDownloadInterface?.setShareListener(this)
        if (mWebView != null) {
            // Page scripts reach the bridge under the global name "market".
            mWebView!!.addJavascriptInterface(mDownloadInterface!!, "market")
        }
    }

    // Listen for installed packages while the package is not yet installed
    private fun registerInstallXQBradcast() {
        // A receiver is registered only while the package is missing, and then only if the model
        // is unsupported or the SDK is not 22. For example, a supported model on SDK 22 gets no
        // receiver.
        if (!PackageUtils2.isPackageInstalled(ActivityTracker.getApplication(), AppConstants.ThirdPartyConfig.PLANET_PACKAGE) && (!DeviceUtils.isSupportedModel(DeviceUtils.getDeviceModel()) || Build.VERSION.SDK_INT != 22)) {
            mBroadCastReceiver = InitApkBroadCastReceiver()
            val intent = IntentFilter()
            intent.addAction(Intent.ACTION_PACKAGE_ADDED)
            // ACTION_PACKAGE_ADDED broadcasts carry package: URIs, so without this scheme the
            // filter would match none of them.
            intent.addDataScheme("package")
            if (activity != null) {
                activity!!.registerReceiver(mBroadCastReceiver, intent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: InstallXQSucessRefreshEvent) {
        if (mWebView != null) {
            if (mWebView != null) {
                // The stored "download_data" string is passed to the page's downloadChange
                // function as a single-quoted argument.
                mWebView!!.loadUrl("javascript:downloadChange('" + SharedPrefs.getString("download_data") + "')")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTaskInfo(event: UpdateTaskInfoEvent) {
        if (!TextUtils.isEmpty(mWebViewUrl)) {
            // The reload runs 1000 ms after the event, and only when a task URL is known.
            postRunnableDelayed(Runnable {
                if (mWebView != null) {
                    mWebView!!.loadUrl(mWebViewUrl!!)
                }
            }, 1000)
        }
    }

    companion object {

        /**
         * Both values go into the arguments Bundle, so they are read back in dealWithArguments.
         */
        fun instance(url: String?, title: String?): XQTaskFragment {
            val fragment = XQTaskFragment()
            val args = Bundle()
            args.putString("webview_url", url)
            args.putString("webview_title", title)
            fragment.arguments = args
            return fragment
        }
    }
}
