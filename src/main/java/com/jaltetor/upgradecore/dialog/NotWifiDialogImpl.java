/*
 * Asks the user to confirm an upgrade download off wifi, in a layout supplied by the config's
 * not-wifi maker. onConfirm binds the layout and routes the confirm and cancel clicks back through
 * the activity into onViewClick. It also reads the response from the intent. Confirm starts
 * DownloadEngine with type 4, while cancel reports the refusal and ends the upgrade flow.
 */
package com.jaltetor.upgradecore.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.listener.InstallDialogListener;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.engine.UpgradeCallbackDispatcher;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.EventReporter;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.cache.VersionIgnoreUtil;

public class NotWifiDialogImpl implements InstallDialogListener {
	private TextView confirmView;
	private View cancelView;
	private INotWifiDialogMaker dialogMaker;
	private UnityUpdateResponse response;

	/**
	 * Shared by onCancel and the cancel button. It reads response, which is set only at the end of
	 * onConfirm. For automatic checks it saves the ignore time, then reports a dismiss with false
	 * and finishes the flow.
	 */
	private void reportCancel() {
		EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure_warning_cancel");
		if (!response.isFromManualCheck()) {
			VersionIgnoreUtil.saveIgnoreTime();
		}
		UpgradeCallbackDispatcher.notifyWifiDialogDismiss(false);
		UpgradeCallbackDispatcher.notifyFinishUpgrade();
	}

	@Override
	public void onCancel() {
		reportCancel();
	}

	private Activity activity;

	@Override
	public void onConfirm(DialogAppInstallForUpdateActivity activity) {
		this.activity = activity;
		// A missing config or maker reports error 603 and closes before any view is bound.
		if (UpgradeManager.getUpgradeConfig() == null
				|| (dialogMaker = UpgradeManager.getUpgradeConfig().getNotWifiDialogMaker()) == null) {

			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
			activity.finish();
			return;
		}

		FrameLayout container = (FrameLayout) LayoutInflater.from(activity)
				.inflate(dialogMaker.getContentViewId(), activity.contentContainer);
		dialogMaker.bindContentView(container);
		confirmView = dialogMaker.getConfirmView();
		if (confirmView != null) {
			// The activity is the click listener, so taps come back through onViewClick.
			confirmView.setOnClickListener(activity);
		}
		cancelView = dialogMaker.getCancelView();
		if (cancelView != null) {
			cancelView.setOnClickListener(activity);
		}
		// Read after binding, so response stays null until onConfirm completes.
		response = (UnityUpdateResponse) activity.getIntent().getSerializableExtra("unityUpdateResponse");
	}

	@Override
	public void onViewClick(DialogAppInstallForUpdateActivity activity, View v) {
		int viewId = v.getId();
		// Matched by view id, with cancel checked before confirm.
		if (cancelView != null && viewId == cancelView.getId()) {
			reportCancel();
			activity.finish();
			return;
		}

		if (confirmView != null && viewId == confirmView.getId()) {
			EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure_warning_click");
			UpgradeCallbackDispatcher.notifyWifiDialogDismiss(true);
			// Uses the activity saved in onConfirm as the context, with download type 4.
			new DownloadEngine().handleDownload(this.activity, response, 4);
			activity.finish();
		}
	}

	@Override
	public void onDismiss(DialogAppInstallForUpdateActivity activity) {
		// The maker is released only if onConfirm got far enough to bind it.
		if (dialogMaker != null) {
			dialogMaker.destory();
			LogUtils.d("NotWifiDialogImpl", "unbind parent");
		}
	}
}
