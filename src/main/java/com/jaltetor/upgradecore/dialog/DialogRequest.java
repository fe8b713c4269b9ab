/*
 * Drives the loading page shown while a download runs. When the dialog activity calls onConfirm,
 * it inflates the host's loading layout into that activity's container, starts it and registers
 * itself as DownloadEngine.pendingDialog. onCallback stops the animation and finishes the page,
 * and onDismiss, called from the activity's onDestroy, clears the registration and releases the
 * maker.
 */
package com.jaltetor.upgradecore.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.listener.InstallDialogListener;
import com.jaltetor.upgradecore.listener.SimpleCallback;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

/**
 * 手动检测后下载期间的转场加载框，DownloadEngine 重置挂起弹框时关闭
 */
public class DialogRequest implements SimpleCallback, InstallDialogListener {
	private transient ILoadingDialogMaker dialogMaker;
	private transient Activity activity;

	@Override
	public void onCancel() {
	}

	@Override
	public void onConfirm(DialogAppInstallForUpdateActivity activity) {
		this.activity = activity;
		// The assignment inside the test fetches the maker; with no config, no maker or a nonzero
		// DownloadEngine.dialogState the page closes without registering anything.
		if (UpgradeManager.getUpgradeConfig() == null || (dialogMaker = UpgradeManager.getUpgradeConfig().getLoadingDialogMaker()) == null
				|| DownloadEngine.dialogState != 0) {
			activity.finish();
			return;
		}
		// With a non-null root, inflate attaches the layout to contentContainer and returns that
		// root, so the cast targets the container, not the layout's own top view.
		FrameLayout container = (FrameLayout) LayoutInflater.from(activity).inflate(dialogMaker.getContentViewId(), activity.contentContainer);
		dialogMaker.bindContentView(container);
		dialogMaker.startLoading();
		DownloadEngine.pendingDialog = this;
	}

	@Override
	public void onViewClick(DialogAppInstallForUpdateActivity activity, View view) {
	}

	@Override
	public void onDismiss(DialogAppInstallForUpdateActivity activity) {
		// Clears the slot only if it still points here, so a request registered later is kept.
		if (DownloadEngine.pendingDialog == this) {
			DownloadEngine.pendingDialog = null;
		}
		if (dialogMaker != null) {
			dialogMaker.destory();
		}
	}

	@Override
	public void onCallback() {
		if (dialogMaker != null) {
			dialogMaker.stopLoading();
		}
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
