/*
 * Host hooks across one upgrade run: its start, finish or error with a reason code, the server's
 * answer, the dialog being shown, and each dialog's dismissal with the user's choice.
 */
package com.jaltetor.commonlib.interfacz;

import com.jaltetor.commonlib.bean.UpgradeResponse;

/**
 * 接入方的升级流程回调
 */
public interface IUpgradeCallback {
    void onStartUpgrade();

    void onFinishUpgrade();

    void onErrorUpgrade(int reason, String message);

    void onStaticDownload(boolean staticDownload);

    void onResponseUpgrade(UpgradeResponse upgradeResponse);

    void onUpdateDialogDismiss(boolean isClickOk, boolean isTargetApkReady, boolean isWifi);

    void onWifiDialogDismiss(boolean isClickOk);

    void onUpdateDialogShow();
}
