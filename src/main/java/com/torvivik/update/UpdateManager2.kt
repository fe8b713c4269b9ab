/*
 * Sets up the upgrade SDK once at start-up with this module's dialog makers, then runs update
 * checks on request. Each check creates a new UpdateCallback that reports to this object, and the
 * dialog events that come back are only logged.
 */
package com.torvivik.update

import android.app.Application
import android.content.Context
import com.jaltetor.upgradecore.config.UpgradeConfig
import com.jaltetor.upgradecore.manager.UpgradeManager
import com.torvivik.common.log.Logger

/**
 * 接入升级 SDK：启动时 init，设置页（手动）与首页（自动）检测更新。
 * Java reaches it as UpdateManager2.INSTANCE and as UpdateManager2.instance.
 */
object UpdateManager2 : IUpdateBusinessCallback {

    @JvmField
    val instance = this

    private const val TAG = "UpdateManager2"

    /**
     * The SDK keeps its callback through a weak reference, so the one of the latest check is held here.
     */
    private var callback: UpdateCallback? = null

    fun init(app: Application, isDebug: Boolean, appKey: String) {
        // The config carries the three dialog makers, so the SDK builds its dialogs from this
        // module's layouts.
        val config = UpgradeConfig(appKey)
                .setNeedReportIgnoreTime(true)
                .setUpgradeDialogMaker(UpdateDialogMaker())
                .setNotWifiDialogMaker(NotWifiDialogMaker())
                .setLoadingDialogMaker(LoadingDialogMaker())
        UpgradeManager.init(app, isDebug, config)
    }

    fun checkUpdate(isManual: Boolean, context: Context) {
        // A new callback is made for each check and replaces the stored one, so only the latest
        // check's callback stays referenced here.
        val updateCallback = UpdateCallback(this)
        callback = updateCallback
        UpgradeManager.checkUpdate(context, isManual, updateCallback)
    }

    /**
     * These three dialog callbacks only log; they do not change any state.
     */
    override fun willShowDialog(show: Boolean) {
        Logger.d(TAG, "willShowDialog:$show")
    }

    override fun onShowDialog() {
        Logger.d(TAG, "onShowDialog")
    }

    override fun onDialogDismiss() {
        Logger.d(TAG, "onDialogDismiss")
    }
}
