/*
 * Decides whether an upgrade response reaches the user as a dialog, a silent download or nothing.
 * showUpdate enters dispatchByDownloadState. That method drops ignored versions, marks a cached
 * package as ready, may start a background download through DownloadEngine, or hands off to
 * showIfTopActivityAllowed. That gate checks foreground state and the top activity's white and
 * black lists, then calls checkNoticeAndShow. That method checks the notice cache before
 * showUpdateDialog starts DialogAppInstallForUpdateActivity with an UpdateDialogImpl. Progress and
 * outcomes go to UpgradeCallbackDispatcher.
 */
package com.jaltetor.upgradecore.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.engine.UpgradeCallbackDispatcher;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.EventReporter;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.cache.IgnoreStatusUtil;
import com.jaltetor.upgradecore.cache.InstalledApkUtil;
import com.jaltetor.upgradecore.cache.UpdateTipsCache;
import com.jaltetor.upgradecore.cache.VersionIgnoreUtil;

import java.util.ArrayList;
import com.torvivik.util.NumberParser;

public class DialogManager {
	/**
	 * Starts the dialog activity with a NotWifiDialogImpl as its "type" extra and the response as
	 * "unityUpdateResponse". A null context or response reports error 603 and starts nothing.
	 */
	public static void showNotWifiDialog(Context context, UnityUpdateResponse response) {
		if (context == null || response == null) {
			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
		} else {
			NotWifiDialogImpl notWifiDialog = new NotWifiDialogImpl();
			Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
			// NEW_TASK lets the activity start when context is not an Activity, which Android
			// requires for non-activity contexts.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("unityUpdateResponse", response);
			intent.putExtra("type", notWifiDialog);
			context.startActivity(intent);
		}
	}

	public static void showUpdateDialog(Context context, UnityUpdateResponse response, int downloadType) {
		if (context == null || response == null) {
			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
		} else {
			// Automatic checks obey the global dialog switch, while manual checks bypass it and
			// always reach the dialog.
			if (!UpgradeManager.issUpgradeDialogShowSwitch() && !response.isFromManualCheck()) {
				UpgradeCallbackDispatcher.notifyFinishUpgrade();
				return;
			}
			// Download type 1 adds a second switch, which again applies only to automatic checks.
			if (downloadType == 1 && !UpgradeManager.isStaticDownLoadUpgradeDialogShowSwitch() && !response.isFromManualCheck()) {
				UpgradeCallbackDispatcher.notifyFinishUpgrade();
				return;
			}
			// The back key is locked when update_level is 2 or when the running version code
			// appears in the need_update list. For example, a list containing 105 on version code
			// 105 locks it. UpdateDialogImpl reads this flag to hide cancel and ignore.
			boolean backKeyDisabled = response.getUpdate_level() == 2
					|| VersionIgnoreUtil.containsIgnoreVersion(VersionIgnoreUtil.parseVersionList(response.getNeed_update()), String.valueOf(PackageUtil.getVersionCode()));
			// Listeners hear of the dialog before the activity is started, even though it only
			// binds its view later.
			UpgradeCallbackDispatcher.notifyUpdateDialogShow();
			UpdateDialogImpl updateDialog = new UpdateDialogImpl();
			Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("unityUpdateResponse", response);
			intent.putExtra("type", updateDialog);
			intent.putExtra("disableBackKey", backKeyDisabled);
			context.startActivity(intent);
		}
	}

	public static void showUpdate(Context context, UnityUpdateResponse response) {
		// Uses download type 0, so a package that is not ready can still trigger the
		// silent-download branch.
		dispatchByDownloadState(context, response, 0);
	}


	/**
	 * Closes the flow when the app is in the background. Manual checks skip both activity lists.
	 */
	public static void showIfTopActivityAllowed(Context context, UnityUpdateResponse response, int downloadType) {
		if (!UpgradeManager.isAppInfront()) {
			UpgradeCallbackDispatcher.notifyFinishUpgrade();
			return;
		}
		if (response == null) {
			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
		} else if (response.isFromManualCheck()) {
			checkNoticeAndShow(context, response, downloadType);
		} else {
			// Compared by simple name against the config's lists; with no config, both lists stay
			// null and the dialog path is taken.
			String currentActivityName = UpgradeManager.getTopActivitySimpleName();
			ArrayList<String> popWhiteList = null;
			ArrayList<String> popBlackList = null;
			if (UpgradeManager.getUpgradeConfig() != null) {
				popWhiteList = UpgradeManager.getUpgradeConfig().getPopWhiteList();
				popBlackList = UpgradeManager.getUpgradeConfig().getPopBlackList();
			}
			// A non-empty white list wins, and the black list is then never read. For example, a
			// white list of ["MainActivity"] with SettingsActivity on top finishes without a
			// dialog.
			if (popWhiteList != null && popWhiteList.size() > 0) {
				if (popWhiteList.contains(currentActivityName)) {
					LogUtils.d("DialogManager", "top activity is in white pop list");
					checkNoticeAndShow(context, response, downloadType);
				} else {
					LogUtils.d("DialogManager", "top activity is not in white pop list");
					UpgradeCallbackDispatcher.notifyFinishUpgrade();
				}
			} else if (popBlackList != null && popBlackList.size() > 0 && popBlackList.contains(currentActivityName)) {
				LogUtils.d("DialogManager", "top activity is in black pop list");
				UpgradeCallbackDispatcher.notifyFinishUpgrade();
			} else {
				LogUtils.d("DialogManager", "top activity is not in black pop list");
				checkNoticeAndShow(context, response, downloadType);
			}
		}
	}


	/**
	 * The order of checks is: ignored version (automatic checks only), then a cached package,
	 * then, for types other than 1, a silent download or a dialog. With type 1 and no cached file,
	 * nothing further is called.
	 */
	public static void dispatchByDownloadState(Context context, UnityUpdateResponse response, int downloadType) {
		if (response == null) {
			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
		} else if (!response.isFromManualCheck() && IgnoreStatusUtil.getIgnoreVersionStatus(response.getUser_version())) {
			EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_success_ignored");
			LogUtils.d("DialogManager", "version " + response.getUser_version() + " is ignored");
			UpgradeCallbackDispatcher.notifyFinishUpgrade();
		} else if (InstalledApkUtil.hasCachedFile(response)) {
			LogUtils.d("DialogManager", "target install file is ready");
			// Type 1 reports a separate event and skips notifyStaticDownload.
			if (downloadType != 1) {
				UpgradeCallbackDispatcher.notifyStaticDownload(false);
				EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_success_package_is_ready");
			} else {
				EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_success_package_is_ready_from_down_load");
			}
			// The flag is carried into the dialog, where it shows the finished tip and the
			// zero-traffic label.
			response.setTagApkReady(true);
			showIfTopActivityAllowed(context, response, downloadType);
		} else if (downloadType != 1) {
			EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_success_package_is_not_ready");
			// A silent download is only tried for automatic checks with the static-download switch
			// on; otherwise the normal dialog follows.
			if (!response.isFromManualCheck() && UpgradeManager.isStaticDownloadSwitch()) {
				String nowNetWorkType = NetStateUtils.getNetworkType();
				// On wifi with an empty diff_network_type, the download starts at once with type
				// 1.
				if ("wifi".equals(nowNetWorkType) && TextUtils.isEmpty(response.getDiff_network_type())) {
					LogUtils.d("DialogManager", "start silent download, nowNetWorkType is wifi");
					UpgradeCallbackDispatcher.notifyStaticDownload(true);
					new DownloadEngine().handleDownload(context, response, 1);
				} else if (VersionIgnoreUtil.containsIgnoreVersion(VersionIgnoreUtil.parseVersionList(response.getDiff_network_type()), nowNetWorkType)) {
					if ("wifi".equals(nowNetWorkType)) {
						LogUtils.d("DialogManager", "start silent download, nowNetWorkType is dex wifi");
						UpgradeCallbackDispatcher.notifyStaticDownload(true);
						new DownloadEngine().handleDownload(context, response, 1);
					} else {
						// threshold = diff_g_ceil × 1,000,000, compared with diff_filesize. With a
						// ceil of 20, a 15,000,000 size downloads silently and 25,000,000 falls to
						// the dialog. A ceil of 0 downloads regardless of size.
						float threshold = response.getDiff_g_ceil() * 1000.0f * 1000;
						if (threshold == 0) {
							LogUtils.d("DialogManager", "start silent download,g is 0");
							UpgradeCallbackDispatcher.notifyStaticDownload(true);
							new DownloadEngine().handleDownload(context, response, 2);
						} else if (response.getDiff_filesize() <= threshold) {
							LogUtils.d("DialogManager", "start silent download,");
							UpgradeCallbackDispatcher.notifyStaticDownload(true);
							new DownloadEngine().handleDownload(context, response, 2);
						} else {
							LogUtils.d("DialogManager", "have to dialog show,g is " + threshold);
							UpgradeCallbackDispatcher.notifyStaticDownload(false);
							showIfTopActivityAllowed(context, response, downloadType);
						}
					}
				} else {
					LogUtils.d("DialogManager", "have to dialog show");
					UpgradeCallbackDispatcher.notifyStaticDownload(false);
					showIfTopActivityAllowed(context, response, downloadType);
				}
			} else {
				LogUtils.d("DialogManager", "normal dialog show");
				UpgradeCallbackDispatcher.notifyStaticDownload(false);
				showIfTopActivityAllowed(context, response, downloadType);
			}
		}
	}


	/**
	 * Manual checks and any update_level other than 1 always show. For level 1, UpdateTipsCache
	 * decides from user_version, notice_type and notice_num, where notice_num is parsed with 0 as
	 * the default.
	 */
	public static void checkNoticeAndShow(Context context, UnityUpdateResponse response, int downloadType) {
		if (response == null) {
			UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
		} else if (response.isFromManualCheck() || response.getUpdate_level() != 1) {
			showUpdateDialog(context, response, downloadType);
		} else if (UpdateTipsCache.isTipsIgnored(response.getUser_version(), response.getNotice_type(), NumberParser.parseIntValue(response.getNotice_num(), 0))) {
			UpgradeCallbackDispatcher.notifyFinishUpgrade();
		} else {
			showUpdateDialog(context, response, downloadType);
		}
	}
}
