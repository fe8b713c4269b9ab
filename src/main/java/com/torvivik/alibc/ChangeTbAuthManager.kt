/*
 * Drives rebinding of the current user's TB account from an activity. changeTbAuthAccount asks for
 * confirmation when the user already has a taobaoNickname, then starts TBAuthManager's
 * changeTBAuth flow. Its success listener passes the returned code to the bindTbAuth request. The
 * response picks a success, repeat-account or failure dialog, and its nickname is pushed to the
 * listener and to the cached user. The TBAuthManager is created lazily once and reused,
 * ActivityUtils.isUnusable guards each step that shows UI, and destroy releases the manager,
 * activity and listener.
 */
package com.torvivik.alibc

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.torvivik.R
import com.torvivik.alibc.bean.TbAuthData
import com.torvivik.api.CommonApi
import com.torvivik.collect.UserHelper
import com.torvivik.common.ActivityUtils
import com.torvivik.sdknet.CommonResponse
import com.torvivik.sdknet.SdkNet
import com.torvivik.sdknet.SimpleApiCallback
import com.torvivik.util.ToastUtil
import com.torvivik.view.ClickableLayoutDialog
import com.torvivik.view.TwoButtonDialog

/**
 * Description:更换TB授权
 */
class ChangeTbAuthManager(activity: Activity?) {
    private var activity: Activity? = activity
    private var tbAuthManager: TBAuthManager? = null
    private var changeAuthListener: ChangeTbAuthListener? = null

    fun setChangeAuthListener(listener: ChangeTbAuthListener?) {
        changeAuthListener = listener
    }

    /**
     * Branches on the cached nickname: an existing binding gets a confirmation dialog first, while
     * no binding starts authorization directly.
     */
    fun changeTbAuthAccount() {
        if (hasTBAuthAccount()) {
            showChangeTBAuthDialog()
        } else {
            tbAuth()
        }



    }

    /**
     * 更换新的TB账号
     */
    private fun changeTbAuthWithCode(code : String?) {
        // An empty or null code makes no request, so none of the callbacks below run.
        if (!TextUtils.isEmpty(code)) {
            SdkNet.createService(CommonApi::class.java)
                .bindTbAuth(code).enqueue(object : SimpleApiCallback<CommonResponse<TbAuthData>>() {
                    override fun onSuccess(response: CommonResponse<TbAuthData>?) {
                        if (ActivityUtils.isUnusable(activity)) {
                            return
                        }
                        if (response != null) {
                            // 200 shows the success dialog, 602 shows the repeat-account dialog,
                            // and any other code shows the retry or cancel failure dialog.
                            when(response.code) {
                                200 -> {
                                    tbAuthManager?.showTBAuthSuccessDialog(null)
                                }
                                602 -> {
                                    tbAuthManager?.showTBAccountRepeatDialog(null)
                                }
                                else -> {
                                    showChangeTBAuthFailedDialog()
                                }
                            }
                            // Runs for every non-null response whatever its code, so the listener
                            // and cached user receive response.data's nickname even after a
                            // failure, and it may be null.
                            changeAuthListener?.updateTbNickName(response.data)
                            UserHelper.getInstance().user?.taobaoNickname = response.data?.taobaoNickname
                        }
                    }

                    override fun onFinish() {
                        if (ActivityUtils.isUnusable(activity)) {
                            return
                        }
                        // The loading dialog is hidden through a static call on TBAuthManager, not
                        // through the tbAuthManager instance.
                        TBAuthManager.hideLoadingDialog()
                    }

                    // Request errors only show a toast, leaving the nickname and listener
                    // untouched.
                    override fun onError(errorCode: Int, message: String?, error: Throwable?) {
                        ToastUtil.showLongToast(R.string.change_tbauth_error)
                    }
                })
        }
    }

    /**
     * 显示更换淘宝授权的弹窗
     */
    private fun showChangeTBAuthDialog() {
        if (ActivityUtils.isUnusable(activity)) {
            return
        }

        val dialog = TwoButtonDialog.create(activity)
        dialog.setTitleText(R.string.change_tbauth_title).setConfirmText(
                R.string.change_tbauth_confirm
            )
                .setCancelText(R.string.cancel)
                .setButtonListener(object : TwoButtonDialog.ButtonListener {
                    override fun onConfirm(dialog: TwoButtonDialog?) {
                        // Dismisses before starting authorization, so the confirmation dialog is
                        // gone before the auth flow shows its own UI.
                        dialog?.dismiss()
                        tbAuth()
                    }

                    override fun onCancel(dialog: TwoButtonDialog?) {
                        dialog?.dismiss()
                    }
                })
        // Outside touches are disabled, so the dialog closes only through one of its two buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 显示换绑失败的提示弹框
     */
    private fun showChangeTBAuthFailedDialog() {
        if (ActivityUtils.isUnusable(activity)) {
            return
        }
        val dialog = ClickableLayoutDialog.create(activity)
        dialog.setLayoutId(R.layout.dialog_change_tbauth_failed)
        dialog.setCanceledOnTouchOutside(false)
        // Both tv_retry_auth and tv_cancel dismiss the dialog, but only retry restarts
        // authorization, reusing the same TBAuthManager.
        dialog.setClickListeners(View.OnClickListener {
            dialog?.dismiss()
            if (it != null && it.id == R.id.tv_retry_auth) {
                //重新授权
                tbAuth()
            }
        }, R.id.tv_retry_auth, R.id.tv_cancel)
        dialog.show()
    }

    /**
     * 开始授权流程
     */
    private fun tbAuth() {
        initTBAuthManager()
        tbAuthManager?.changeTBAuth()
    }

    /**
     * 初始化淘宝授权
     */
    private fun initTBAuthManager() {
        // Built once, so repeated retries share one manager and one listener. Only onAuthSuccess
        // acts, and the failure, cancel and error callbacks do nothing here.
        if (tbAuthManager == null) {
            tbAuthManager = TBAuthManager(activity)
            tbAuthManager?.setAuthListener(object : TBAuthListener {
                override fun onAuthSuccess(code: String?) {
                    if (ActivityUtils.isUnusable(activity)) {
                        return
                    }
                    changeTbAuthWithCode(code)
                }

                override fun onAuthFailed(message: String?, source: Int) {
                }

                override fun onAuthCancel() {
                }

                override fun onAuthError(message: String?, source: Int) {
                }

            })
        }
    }

    /**
     * 查询当前用户是否有淘宝授权关联
     */
    private fun hasTBAuthAccount(): Boolean {
        // A null user or null nickname counts as having no binding.
        val taobaoNickName = UserHelper.getInstance().user?.taobaoNickname ?: ""
        return !TextUtils.isEmpty(taobaoNickName)
    }

    fun destroy() {
        // Releases the TB manager and drops the activity and listener references. The manager is
        // rebuilt lazily if tbAuth runs again.
        tbAuthManager?.destory()
        tbAuthManager = null
        activity = null
        changeAuthListener = null
    }

}
