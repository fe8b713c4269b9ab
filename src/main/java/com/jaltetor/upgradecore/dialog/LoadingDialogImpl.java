/*
 * Shows a loading view supplied by the host config inside DialogAppInstallForUpdateActivity and
 * registers itself as UpdateEngine.currentUpdateTask. UpdateEngine can then call onCallback to
 * stop loading and close the activity. onConfirm must run first, since it stores the activity and
 * maker that onCallback and onDismiss use.
 */
package com.jaltetor.upgradecore.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.listener.InstallDialogListener;
import com.jaltetor.upgradecore.listener.SimpleCallback;
import com.jaltetor.upgradecore.engine.UpdateEngine;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

public class LoadingDialogImpl implements SimpleCallback, InstallDialogListener {
	private ILoadingDialogMaker dialogMaker;
	private Activity activity;

	@Override
	public void onCancel() {
	}


	@Override
	public void onConfirm(DialogAppInstallForUpdateActivity activity) {
		// Kept so the argument-less onCallback can close the activity later.
		this.activity = activity;
		// dialogMaker is assigned inside the condition. Without a configured loading maker the
		// activity closes at once.
		if (UpgradeManager.getUpgradeConfig() == null || (dialogMaker = UpgradeManager.getUpgradeConfig().getLoadingDialogMaker()) == null) {
			this.activity.finish();
			return;
		}

		FrameLayout container = (FrameLayout) LayoutInflater.from(activity).inflate(dialogMaker.getContentViewId(), activity.contentContainer);
		dialogMaker.bindContentView(container);
		LogUtils.d("LoadingDialogImpl", "start loading");
		dialogMaker.startLoading();
		// Only status 0 registers this instance. With any other status the registration is cleared
		// and the activity closes right after loading starts.
		if (UpdateEngine.status != 0) {
			UpdateEngine.currentUpdateTask = null;
			activity.finish();
		} else {
			UpdateEngine.currentUpdateTask = this;
		}
	}


	@Override
	public void onViewClick(DialogAppInstallForUpdateActivity activity, View v) {
	}

	@Override
	public void onDismiss(DialogAppInstallForUpdateActivity activity) {
		// Clearing the registration stops later engine callbacks from reaching this instance.
		UpdateEngine.currentUpdateTask = null;
		if (dialogMaker != null) {
			dialogMaker.destory();
			LogUtils.d("LoadingDialogImpl", "unbind parent");
		}
	}

	@Override
	public void onCallback() {
		if (dialogMaker != null) {
			dialogMaker.stopLoading();
		}
		LogUtils.d("LoadingDialogImpl", "dismiss");
		// Still null if onConfirm never ran.
		if (activity == null) {
			return;
		}
		// Skips a second finish when the activity is already closing.
		if (!activity.isFinishing()) {
			LogUtils.d("LoadingDialogImpl", "finish");
			activity.finish();
		}
	}
}
