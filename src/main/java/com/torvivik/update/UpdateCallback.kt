/*
 * Bridges upgrade-library callbacks to an IUpdateBusinessCallback held through a WeakReference, so
 * once the business side is collected the calls are silently dropped. Three flags carry state
 * between calls: after onFinishUpgrade runs (onErrorUpgrade delegates to it), every later callback
 * returns early; isForceUpdate, set by onResponseUpgrade, decides whether a silent download still
 * shows a dialog; hasDialogShowed decides whether finishing reports that no dialog will appear.
 */
package com.torvivik.update

import com.torvivik.common.log.Logger
import com.jaltetor.commonlib.bean.UpgradeResponse
import com.jaltetor.commonlib.interfacz.IUpgradeCallback
import com.jaltetor.upgradecore.manager.UpgradeManager
import java.lang.ref.WeakReference

/**
 * 升级业务组合回调
 * 该回调会把升级回调桥接到业务回调接口
 */
class UpdateCallback(businessCallback: IUpdateBusinessCallback) : IUpgradeCallback {

    /**
     * 是否已经回调过 onFinishUpgrade()方法
     */
    private var hasFinishCalled = false
    private var isForceUpdate = false
    private var hasDialogShowed = false
    private val TAG = "UpdateCallback"

    /**
     * 业务桥接回调
     */
    private val ref = WeakReference(businessCallback)

    override fun onStartUpgrade() {
        Logger.d(TAG,"onStartUpgrade")
    }

    override fun onFinishUpgrade() {
        Logger.d(TAG,"onFinishUpgrade")
        if (hasFinishCalled == true) return
        hasFinishCalled = true

        // If the dialog was never shown, the business side is told none will come and the
        // library's dialog switch is turned off.
        if (hasDialogShowed == false) {
            ref.get()?.willShowDialog(false)
            UpgradeManager.setUpgradeDialogShowSwitch(false)
        }
    }

    override fun onErrorUpgrade(reason: Int, message: String) {
        Logger.d(TAG,"onErrorUpgrade : reason:${reason}string; $message")
        onFinishUpgrade()
    }

    override fun onStaticDownload(staticDownload: Boolean) {
        Logger.d(TAG,"onStaticDownload; isSilence:$staticDownload")
        if (hasFinishCalled == true) return

        // For a silent download the dialog is shown only for a forced update, which relies on
        // onResponseUpgrade having run first; otherwise isForceUpdate stays false.
        if (staticDownload == true) {
            UpgradeManager.setUpgradeDialogShowSwitch(isForceUpdate)
            ref.get()?.willShowDialog(isForceUpdate)
        } else {
            ref.get()?.willShowDialog(true)
        }
    }

    override fun onResponseUpgrade(upgradeResponse: UpgradeResponse?) {
        Logger.d(TAG,"onResponseUpgrade")
        if (hasFinishCalled == true || upgradeResponse == null) return

        if (upgradeResponse.isForceUpdate == true) {
            isForceUpdate = true
            ref.get()?.willShowDialog(true)
            UpgradeManager.setUpgradeDialogShowSwitch(true)
        } else {
            isForceUpdate = false
        }
    }

    override fun onUpdateDialogDismiss(type: Boolean, isTargetApkReady: Boolean, isWifi: Boolean) {
        Logger.d(TAG,"onUpdateDialogDismiss")
        if (hasFinishCalled == true) return

        // Dismissal is forwarded only when on Wi-Fi or when the target APK is already ready.
        if (isWifi == true || isTargetApkReady == true) {
            ref.get()?.onDialogDismiss()
        }
    }

    override fun onWifiDialogDismiss(isTargetApkReady: Boolean) {
        Logger.d(TAG,"onWifiDialogDismiss")
        if (hasFinishCalled == true) return
        ref.get()?.onDialogDismiss()
    }

    override fun onUpdateDialogShow() {
        Logger.d(TAG,"onUpdateDialogShow")
        if (hasFinishCalled == true) return
        hasDialogShowed = true
        ref.get()?.onShowDialog()
    }

}
