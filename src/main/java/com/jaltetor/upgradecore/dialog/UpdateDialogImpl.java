/*
 * Fills the update dialog from the response in the launching intent, using the config's upgrade
 * maker. It handles download, cancel and ignore. Download hands the response to
 * DownloadEngine.startUpdate. Cancel and back record the notice and ignore time for automatic
 * checks. Ignore marks the version so dispatchByDownloadState skips it later. The disableBackKey
 * extra hides cancel and ignore and keeps the activity open after a download starts.
 */
package com.jaltetor.upgradecore.dialog;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.listener.InstallDialogListener;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.engine.UpgradeCallbackDispatcher;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.UpgradeStatsReporter;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.cache.IgnoreStatusUtil;
import com.jaltetor.upgradecore.cache.UpdateTipsCache;
import com.jaltetor.upgradecore.cache.VersionIgnoreUtil;

public class UpdateDialogImpl implements InstallDialogListener {

	/**
	 * Set from the disableBackKey extra. When true it hides cancel and ignore, skips the dismiss
	 * notification on download, and keeps the activity open.
	 */
	private boolean backKeyDisabled;
	private UnityUpdateResponse response;
	private TextView confirmView;//download btn
	private View cancelView;//cancel btn
	private IUpgradeDialogMaker dialogMaker;

	/**
	 * Reports stats code 2. If onConfirm failed before setting response, only the finish is
	 * reported.
	 */
	private void reportDismiss() {
		if (response != null) {
			UpgradeStatsReporter.reportDialogButtonClick(backKeyDisabled, response.isTagApkReady(), 2);
			if (!response.isFromManualCheck()) {
				// The recorded notice is what UpdateTipsCache.isTipsIgnored checks in
				// DialogManager.checkNoticeAndShow.
				UpdateTipsCache.recordNotice(response.getUser_version(), response.getNotice_type());
				VersionIgnoreUtil.saveIgnoreTime();
			}
			UpgradeCallbackDispatcher.notifyUpdateDialogDismiss(false, response.isTagApkReady());//更新框点击到叉了
		}
		UpgradeCallbackDispatcher.notifyFinishUpgrade();
	}

	@Override
	public void onCancel() {
		reportDismiss();
	}


	@Override
	public void onConfirm(final DialogAppInstallForUpdateActivity activity) {
		// Read before the config check, so a missing response takes the same 603 error path.
		response = (UnityUpdateResponse) activity.getIntent().getSerializableExtra("unityUpdateResponse");
		backKeyDisabled = activity.getIntent().getBooleanExtra("disableBackKey", false);

		if (UpgradeManager.getUpgradeConfig() == null
				|| (dialogMaker = UpgradeManager.getUpgradeConfig().getUpgradeDialogMaker()) == null
				|| response == null) {

			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
			activity.finish();
			return;
		}
		FrameLayout container = (FrameLayout) LayoutInflater.from(activity)
				.inflate(dialogMaker.getContentViewId(), activity.contentContainer);
		dialogMaker.bindContentView(container);

		TextView titleView = dialogMaker.getVersionTiTleView();
		if (titleView != null) {
			// The title is formatted with the response's user_version.
			titleView.setText(activity.getString(R.string.update2345_update_title_text, response.getUser_version()));
		}
		View downloadFinishTip = dialogMaker.getDownloadFinishView();
		if (downloadFinishTip != null) {
			// isTagApkReady is set by dispatchByDownloadState when a cached package exists.
			if (response.isTagApkReady()) {
				downloadFinishTip.setVisibility(View.VISIBLE);
			} else {
				downloadFinishTip.setVisibility(View.GONE);
			}
		}
		TextView contentView = dialogMaker.getContentView();
		if (contentView != null) {
			contentView.setText(response.getUpdatelog());
			// Lets a long update log scroll inside the TextView.
			contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

		confirmView = dialogMaker.getConfirmView();//download btn
		if (confirmView != null) {
			confirmView.setOnClickListener(activity);
			if ((response != null) && response.isTagApkReady()) {

				// The maker's free-flow text is preferred; the library string is used only when it
				// is empty.
				if (!TextUtils.isEmpty(dialogMaker.getFreeFlowConfirmContent())) {
					confirmView.setText(dialogMaker.getFreeFlowConfirmContent());
				} else {
					confirmView.setText(R.string.update2345_zero_traffic_upgrade);
				}
			}
		}

		cancelView = dialogMaker.getCancelView();//cancel btn
		if (cancelView != null) {
			cancelView.setOnClickListener(activity);
			// A locked dialog offers no cancel, leaving download as the way out.
			if (backKeyDisabled) {
				cancelView.setVisibility(View.GONE);
			}
		}


		final View ignoreView = dialogMaker.getIgnoreVersionView();//ignore btn
		// Only an ignore view that the maker leaves visible is handled; a hidden one stays hidden
		// and gets no listener.
		if (ignoreView != null && ignoreView.getVisibility() == View.VISIBLE) {
			if (backKeyDisabled) {
				ignoreView.setVisibility(View.GONE);
			} else {
				ignoreView.setVisibility(View.VISIBLE);
				ignoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UpgradeStatsReporter.reportDialogButtonClick(backKeyDisabled, response.isTagApkReady(), 3);
						// The ignore status is stored only for automatic checks with a non-empty
						// user_version, the same case dispatchByDownloadState checks.
						if (!TextUtils.isEmpty(response.getUser_version()) && !response.isFromManualCheck()) {
							IgnoreStatusUtil.setIgnoreVersionStatus(response.getUser_version(), true);
						}
						UpgradeCallbackDispatcher.notifyUpdateDialogDismiss(false, response.isTagApkReady());
						UpgradeCallbackDispatcher.notifyFinishUpgrade();
						activity.finish();
						LogUtils.d("UpdateDialogImpl", "ignore be choosed");
					}
				});
			}
		}


		// Reported after binding with stats code none; the button paths use 1, 2 and 3.
		UpgradeStatsReporter.reportDialogShow(backKeyDisabled, response.isTagApkReady());
	}


	@Override
	public void onViewClick(DialogAppInstallForUpdateActivity activity, View v) {
		int viewId = v.getId();

		if (cancelView != null && viewId == cancelView.getId()) {
			reportDismiss();
			activity.finish();
			return;
		}

		if (confirmView != null && viewId == confirmView.getId()) {
			if (response != null) {
				UpgradeStatsReporter.reportDialogButtonClick(backKeyDisabled, response.isTagApkReady(), 1);//点击下载
				// When locked, the dialog stays open and no dismiss is reported, yet the download
				// still starts.
				if (!backKeyDisabled) {
					UpgradeCallbackDispatcher.notifyUpdateDialogDismiss(true, response.isTagApkReady());
				}
				new DownloadEngine().startUpdate(activity, response);
				if (!backKeyDisabled) {
					activity.finish();
				}
			} else {
				// With no response, the flow finishes without starting a download.
				UpgradeCallbackDispatcher.notifyFinishUpgrade();
				activity.finish();
			}
		}
	}


	@Override
	public void onDismiss(DialogAppInstallForUpdateActivity activity) {
		// The maker is released only if onConfirm bound it.
		if (dialogMaker != null) {
			dialogMaker.destory();
			LogUtils.d("UpdateDialogImpl", "unbind parent");
		}
	}
}
