/*
 * Holds one externally supplied IUpgradeCallback behind a WeakReference and forwards upgrade
 * lifecycle events to it through static notify methods. Every notify method checks hasCallback
 * first. Events are silently dropped when no callback was set or when it has been
 * garbage-collected, so the caller must keep its own strong reference to the callback.
 */
package com.jaltetor.upgradecore.engine;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.utils.CommonUtil;

import java.lang.ref.WeakReference;
import com.torvivik.util.NetworkUtils2;

/***
 * 外部接入 监听回调的分发器
 *
 */
public class UpgradeCallbackDispatcher {

    /**
     * Shared by all notify methods and replaced on each setCallback call, so only the most
     * recently set callback receives events.
     */
    private static WeakReference<IUpgradeCallback> callbackRef;

    /**
     * 弹出更新弹窗
     */
    public static void notifyUpdateDialogShow() {
        if(hasCallback()){
            callbackRef.get().onUpdateDialogShow();
        }
    }

    /**
     * 开始升级回调
     */
    public static void notifyStartUpgrade() {
        if(hasCallback()){
            callbackRef.get().onStartUpgrade();
        }
    }

    /**
     * 升级完成回调
     */
    public static void notifyFinishUpgrade() {
        if(hasCallback()){
            callbackRef.get().onFinishUpgrade();
        }
    }

    /**
     * 请求升级出错回调
     */
    public static void notifyErrorUpgrade(int errCode, String errMsg) {
        if(hasCallback()){
            callbackRef.get().onErrorUpgrade(errCode, errMsg);
        }
    }

    /**
     * 升级结果回调
     */
    public static void notifyResponseUpgrade(UpgradeResponse response) {
        if(hasCallback()){
            callbackRef.get().onResponseUpgrade(response);
        }
    }

    /**
     * 升级框关闭回调
     */
    public static void notifyUpdateDialogDismiss(boolean isClickOk, boolean isSilent) {
        if(hasCallback()){
            // The third argument is the Wi-Fi state read at the moment of dismissal, not when the
            // dialog was shown.
            callbackRef.get().onUpdateDialogDismiss(isClickOk, isSilent, NetworkUtils2.isWifiConnected(CommonUtil.getApplication()));
        }
    }

    /**
     * Wifi提示框关闭回调
     */
    public static void notifyWifiDialogDismiss(boolean isClickOk) {
        if(hasCallback()){
            callbackRef.get().onWifiDialogDismiss(isClickOk);
        }
    }

    /**
     * 静默下载回调
     */
    public static void notifyStaticDownload(boolean isWifiNetwork) {
        if (hasCallback()) {
            callbackRef.get().onStaticDownload(isWifiNetwork);
        }
    }

    /**
     * 设置回调
     */
    public static void setCallback(IUpgradeCallback callback) {
        // Passing null wraps a null referent, which hasCallback treats the same as no callback.
        callbackRef = new WeakReference<>(callback);
    }

    private static boolean hasCallback() {
        // Both a field that was never set and a reference that was cleared count as absent.
        return callbackRef != null && callbackRef.get() != null;
    }
}
