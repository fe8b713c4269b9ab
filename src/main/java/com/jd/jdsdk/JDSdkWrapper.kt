/*
 * Wraps the Kepler SDK so the app can open a URL in its web view page, but only after an
 * asynchronous SDK init has succeeded. init starts the SDK and records the outcome in a shared
 * flag through the init listener. openUrl checks its arguments and that flag before calling the
 * web view service. Every outcome of openUrl, including rejected input and thrown exceptions,
 * reaches the caller's IJDCallback as a post to the main looper, so the callback never runs inside
 * openUrl itself.
 */
package com.jd.jdsdk

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.kepler.jd.Listener.AsyncInitListener
import com.kepler.jd.Listener.OpenAppAction
import com.kepler.jd.login.KeplerApiManager
import com.kepler.jd.sdk.bean.KeplerAttachParameter

class JDSdkWrapper {

    companion object {

        /**
         * 定义一个变量，初始化失败后禁用JD功能
         */
        private var initSuccess = false

        private const val APP_KEY = "YOUR_JD_APP_KEY"
        private const val APP_SECRET = "YOUR_JD_APP_SECRET"

        /**
         * Bound to the main looper, so callback results arrive on the UI thread whichever thread
         * the SDK reports status on.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        fun init(application: Application?) {
            // A null application skips SDK init, which leaves openUrl rejecting every call.
            if (application == null) {
                initSuccess = false
                return
            }
            try {
                KeplerApiManager.asyncInitSdk(
                    application,
                    APP_KEY,
                    APP_SECRET,
                    object : AsyncInitListener {
                        override fun onSuccess() {
                            initSuccess = true
                        }

                        override fun onFailure() {
                            initSuccess = false
                        }
                    }
                )
            } catch (e: Throwable) {
                // An exception while starting init is treated the same as a reported init failure.
                initSuccess = false
                e.printStackTrace()
            }
        }

        fun openUrl(context: Context?, url: String?, callback: IJDCallback?) {
            if (context == null || url == null) {
                notifyError(callback)
                return
            }
            // Argument checks come first, so a null context or url reports an error even when init
            // has not finished.
            if (!initSuccess) {
                notifyError(callback)
                return
            }
            try {
                val request = KeplerAttachParameter()
                KeplerApiManager.getWebViewService().openAppWebViewPage(
                    context,
                    url,
                    request,
                    object : OpenAppAction {
                        override fun onStatus(status: Int, url: String?) {
                            // Status 0 is the only success, status 1 posts nothing to the
                            // callback, and every other status reports an error.
                            when (status) {
                                1 -> {
                                }
                                0 -> {
                                    notifySuccess(callback)
                                }
                                2,
                                3,
                                4,
                                -1100,
                                -> {
                                    notifyError(callback)
                                }
                                else -> {
                                    notifyError(callback)
                                }
                            }
                        }

                    }
                )
            } catch (e: Throwable) {
                // A throw from the SDK still reaches the caller as onError instead of propagating
                // out of openUrl.
                notifyError(callback)
                e.printStackTrace()
            }
        }

        private fun notifySuccess(callback: IJDCallback?) {
            mainHandler.post(
                object : Runnable {
                    override fun run() {
                        callback?.onSuccess()
                    }
                }
            )
        }

        private fun notifyError(callback: IJDCallback?) {
            mainHandler.post(
                object : Runnable {
                    override fun run() {
                        callback?.onError()
                    }
                }
            )
        }

    }

}
