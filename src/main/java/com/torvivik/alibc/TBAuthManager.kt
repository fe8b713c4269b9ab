/*
 * Drives two account flows for one page. authorize checks the trade SDK's login state and reports
 * a fixed sequence to the AlibcCallback. startAuth and changeTBAuth record the pending source,
 * subscribe to the event bus and launch the web page. onAuthResult runs on the main thread,
 * accepts only the event of that source, unsubscribes and passes the code on. The loading dialog
 * lives in the companion, so any manager's hideLoadingDialog closes it; destory releases the bus
 * subscription and references.
 */
package com.torvivik.alibc

import android.app.Activity
import android.text.TextUtils
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.torvivik.R
import com.torvivik.common.ActivityUtils
import com.torvivik.util.EventBusUtil
import com.torvivik.view.LoadingDialog
import com.torvivik.view.OneButtonDialog
import com.torvivik.view.TwoButtonDialog
import com.torvivik.webview.TBAuthWebViewActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Taobao authorisation for a page. authorize() signs in through the trade SDK (reported to the AlibcCallback);
 * startAuth()/changeTBAuth() open the Taobao authorisation page, whose code comes back as a TBAuthResultEvent
 * of this manager's source: the TBAuthListener gets it, and a loading dialog stays up until the request that
 * uses the code is answered (hideLoadingDialog).
 */
class TBAuthManager(activity: Activity?) {
    private var activity: Activity? = activity
    private var callback: AlibcCallback? = null
    private var authListener: TBAuthListener? = null
    /**
     * The pending page request; it starts as coupon and is overwritten on each opening, so only
     * the latest source's result is accepted.
     */
    private var source = SOURCE_COUPON

    fun setCallback(callback: AlibcCallback?) {
        this.callback = callback
    }

    fun setAuthListener(listener: TBAuthListener?) {
        authListener = listener
    }

    /** Signs in to Taobao; a user already signed in skips it. */
    fun authorize() {
        callback?.onAuthStart()
        val alibcLogin = AlibcLogin.getInstance()
        if (AlibcSdkHelper.isLoggedIn(alibcLogin)) {
            callback?.onAuthSkip()
            callback?.onAuthEnd()
            return
        }
        AlibcSdkHelper.login(alibcLogin, object : AuthCallback {
            override fun onSuccess(loginResult: Int) {
                callback?.onAuthSuccess()
                callback?.onAuthEnd()
            }

            override fun onFailure(code: Int, msg: String?) {
                // Only the SDK's cancel code counts as cancel; every other failure code reports an
                // error, and both then end.
                if (code == AlibcSdkHelper.LOGIN_CANCELLED_CODE) callback?.onAuthCancel() else callback?.onAuthError()
                callback?.onAuthEnd()
            }
        })
    }

    /** The coupon needs a Taobao authorisation. */
    fun startAuth() {
        openAuthPage(SOURCE_COUPON)
    }

    /** Binds another Taobao account to the user. */
    fun changeTBAuth() {
        openAuthPage(SOURCE_CHANGE)
    }

    private fun openAuthPage(source: Int) {
        // Without an activity nothing is registered or opened, so no result will arrive.
        val page = activity ?: return
        this.source = source
        EventBusUtil.register(this)
        TBAuthWebViewActivity.start(page, source)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthResult(event: TBAuthResultEvent) {
        // Events of the other source are ignored and the subscription stays; for example, a change
        // result arriving while coupon is pending does nothing.
        if (event.authSource != source) {
            return
        }
        // Unsubscribing before the checks means one result, empty or not, ends the wait.
        EventBusUtil.unregister(this)
        if (TextUtils.isEmpty(event.tbAuthCode)) {
            authListener?.onAuthCancel()
            return
        }
        // The dialog opens before the listener runs, so the caller's request for the code runs
        // under it, and the caller closes it with hideLoadingDialog.
        showLoadingDialog(activity)
        authListener?.onAuthSuccess(event.tbAuthCode)
    }

    /** The Taobao account is bound to another user: the official coupon goes on. */
    fun handleBindRepeat() {
        // Confirming the notice reports success to the AlibcCallback, so the flow continues as if
        // authorised.
        showTBAccountRepeatDialog { callback?.onAuthSuccess() }
    }

    /** The authorisation failed: try again, or go on with the official coupon. */
    fun handleAuthFail() {
        val page = activity
        // A missing or unusable activity shows nothing and reports nothing, so neither retry nor
        // continue happens.
        if (page == null || ActivityUtils.isUnusable(page)) {
            return
        }
        TwoButtonDialog.create(page).setContent(R.string.tb_auth_failed)
                .setConfirmText(R.string.tb_auth_retry).setCancelText(R.string.tb_auth_continue)
                .setButtonListener(object : TwoButtonDialog.ButtonListener {
                    override fun onConfirm(dialog: TwoButtonDialog?) {
                        dialog?.dismiss()
                        // Retry always reopens the coupon page, whatever source the failed attempt
                        // had.
                        startAuth()
                    }

                    override fun onCancel(dialog: TwoButtonDialog?) {
                        dialog?.dismiss()
                        callback?.onAuthSuccess()
                    }
                }).show()
    }

    fun showTBAuthSuccessDialog(onConfirm: (() -> Unit)?) {
        showNotice(R.string.tb_auth_success, onConfirm)
    }

    fun showTBAccountRepeatDialog(onConfirm: (() -> Unit)?) {
        showNotice(R.string.tb_account_repeat, onConfirm)
    }

    private fun showNotice(textId: Int, onConfirm: (() -> Unit)?) {
        val page = activity
        if (page == null || ActivityUtils.isUnusable(page)) {
            return
        }
        OneButtonDialog.create(page).setContent(textId).setButtonListener { dialog ->
            dialog?.dismiss()
            onConfirm?.invoke()
        }.show()
    }

    fun destory() {
        EventBusUtil.unregister(this)
        activity = null
        callback = null
        authListener = null
    }

    companion object {
        const val SOURCE_COUPON = 0
        const val SOURCE_CHANGE = 1

        private var loadingDialog: LoadingDialog? = null

        private fun showLoadingDialog(activity: Activity?) {
            if (activity == null || ActivityUtils.isUnusable(activity)) {
                return
            }
            // Any dialog still showing is closed first, so at most one exists at a time.
            hideLoadingDialog()
            loadingDialog = LoadingDialog(activity).setMessage(activity.getString(R.string.tb_authing))
            loadingDialog?.show()
        }

        /** Closes the dialog shown while an authorisation code is being used. */
        fun hideLoadingDialog() {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }
}
