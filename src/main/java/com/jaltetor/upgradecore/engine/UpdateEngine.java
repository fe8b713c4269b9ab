/*
 * Requests the upgrade configuration and turns the answer into UI, statistics and
 * UpgradeCallbackDispatcher notifications. checkUpdate stores the context and manual flag,
 * launches a loading activity for manual checks, and calls UpdateNetHelper.requestFullConfig. Each
 * outcome first runs cancelTask; on success it stores the response data, publishes a built
 * UpgradeResponse and lets dealUpdate decide whether DialogManager shows the update.
 * checkUpdateOnly runs the same request but only forwards the code or error to its own callback.
 * Error codes used here are 601 for no network, 602 for a null context and 603 for missing or
 * unusable config.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.content.Intent;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.cache.VersionIgnoreUtil;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.dialog.LoadingDialogImpl;
import com.jaltetor.upgradecore.listener.SimpleCallback;
import com.jaltetor.upgradecore.statistics.UpgradeStatsReporter;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;
import com.torvivik.util.NetworkUtils2;

/**
 * 升级引擎，请求数据返回
 */

public class UpdateEngine {
    /**
     * Static, so it is shared by all engines: -1 before any check, 0 once the loading activity is
     * launched, 1 after cancelTask.
     */
    public static int status = -1;//取消状态
    /**
     * Static, so one pending task is shared by every engine; cancelTask runs it at most once and
     * then clears it.
     */
    public static SimpleCallback currentUpdateTask;
    /**
     * Reset to null at the start of each checkUpdate, so an earlier response is never reused.
     */
    private UnityUpdateResponse updateResponse;
    private Context context;
    private boolean isManual = false;

    private void showRequestError() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_request_error));
        }
    }

    /**
     * needUpdate is true for update_level 2, or when the installed version code is in the
     * need_update list; for example, a list containing "105" with version code 105 gives true.
     * Returns null when no data was received.
     */
    private UpgradeResponse buildUpgradeResponse() {
        UpgradeResponse response = null;
        if (updateResponse != null) {
            //强制升级或当前版本处在可升级的版本内
            boolean needUpdate = updateResponse.getUpdate_level() == 2
                    || VersionIgnoreUtil.containsIgnoreVersion(VersionIgnoreUtil.parseVersionList(updateResponse.getNeed_update()),
                    String.valueOf(PackageUtil.getVersionCode()));
            response = new UpgradeResponse(needUpdate, updateResponse.getPackname(), updateResponse.getUpdatelog(), updateResponse.getVersion(), updateResponse.getUser_version(), updateResponse.getDownurl(), updateResponse.getFilesize());
        }
        return response;
    }


    /**
     * 根据检查返回对象信息进行处理
     */
    private void dealUpdate() {
        if (updateResponse != null) {
            LogUtils.d("UpdateEngineImp", "deal update, config infor is " + updateResponse.toString());
            // These reports are sent before the type and level are checked, so they go out on
            // every branch with data.
            UpgradeStatsReporter.reportRequestFinish(isManual, true);
            UpgradeStatsReporter.reportNeedUpgrade(isManual);
            // With updatetype "update", level -1 or any positive level (2 included) opens the
            // update dialog. Level 0, levels below -1 and any other type fall through to the 603
            // error.
            if ("update".equals(updateResponse.getUpdatetype()) && updateResponse.getUpdate_level() == -1) {
                updateResponse.setFromManualCheck(isManual);
                DialogManager.showUpdate(context, updateResponse);
            } else if ("update".equals(updateResponse.getUpdatetype()) && updateResponse.getUpdate_level() > 0) {
                updateResponse.setFromManualCheck(isManual);
                DialogManager.showUpdate(context, updateResponse);
            } else {
                showAlreadyLatest();
                UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
            }
        } else {
            LogUtils.d("UpdateEngineImp", "deal update is error, config is null");
            UpgradeStatsReporter.reportRequestFinish(isManual, false);
            showAlreadyLatest();
            UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
        }
    }

    private void showAlreadyLatest() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_version_is_recent));
        }
    }

    private void cancelTask() {
        // Set to 1 even when no task is pending.
        status = 1;
        if (currentUpdateTask != null) {
            currentUpdateTask.onCallback();
            currentUpdateTask = null;
        }
    }

    private void launchInstallDialog() {
        // Only manual checks with a context show the loading activity, and only these set status
        // to 0.
        if (isManual && context != null) {
            status = 0;
            LoadingDialogImpl dialog = new LoadingDialogImpl();
            Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", dialog);
            context.startActivity(intent);
        }
    }

    private void showResponseError() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_response_error));
        }
    }

    public void checkUpdate(Context context, final boolean isManual) {
        this.context = context;
        // The context is kept even when null; the check below then stops before any request.
        if (this.context == null) {
            UpgradeCallbackDispatcher.notifyErrorUpgrade(602, "context为空错误");
        } else {

            this.isManual = isManual;
            updateResponse = null;
            if (NetworkUtils2.isNetworkConnected(CommonUtil.getContext())) {
                UpgradeStatsReporter.reportRequestStart(isManual);
                LogUtils.d("UpdateEngineImp", "start check update, isManual " + isManual);
                // Shown before the request. Every path that follows runs cancelTask, which sets
                // status to 1 and runs the pending task.
                launchInstallDialog();
                UpdateNetHelper.requestFullConfig(this.context, isManual, new UpdateNetHelper.UpdateCallback<CommonResponse>() {
                    @Override
                    public void onError2(int errorCode, String message) {
                        LogUtils.e("UpdateEngineImp", "check update is error, error code is " + errorCode + ",error message is " + message);
                        cancelTask();
                        showResponseError();
                        UpgradeStatsReporter.reportRequestFinish(isManual, false);
                        UpgradeCallbackDispatcher.notifyErrorUpgrade(errorCode, message);
                    }

                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        cancelTask();
                        if (commonResponse != null) {
                            // Codes 200, 201 and 202 count as success. If data is still null,
                            // dealUpdate reports error 603.
                            if (commonResponse.getCode() == 200 || commonResponse.getCode() == 201 || commonResponse.getCode() == 202) {
                                updateResponse = commonResponse.getData();
                                UpgradeCallbackDispatcher.notifyResponseUpgrade(buildUpgradeResponse());
                                dealUpdate();
                            } else {
                                // Any other code counts as a finished request with no upgrade; the
                                // server's code and message go to the dispatcher as an error.
                                showAlreadyLatest();
                                UpgradeStatsReporter.reportRequestFinish(isManual,true);
                                UpgradeStatsReporter.reportNoUpgradeNeeded(isManual);
                                UpgradeCallbackDispatcher.notifyErrorUpgrade(commonResponse.getCode(), commonResponse.getMsg());
                                LogUtils.e("UpdateEngineImp", "check update is error, error code is " + commonResponse.getCode() + ",error message is " + commonResponse.getMsg());
                            }
                        } else {
                            showResponseError();
                            UpgradeStatsReporter.reportRequestFinish(isManual, false);
                            UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
                        }
                    }
                });
            } else {
                LogUtils.d("UpdateEngineImp", "check update is error,because there is no net");
                cancelTask();
                if (this.isManual) {
                    showRequestError();
                }

                UpgradeCallbackDispatcher.notifyErrorUpgrade(601, "网络错误");
            }

        }

    }

    /**
     * Runs without toasts, statistics or a loading activity, leaves this engine's fields
     * untouched, and passes isManual false. The callback may be null.
     */
    public void checkUpdateOnly(Context context, final ICheckUpdateCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onError(602, "context为空错误");
            }
        } else {
            if (NetworkUtils2.isNetworkConnected(CommonUtil.getContext())) {
                UpdateNetHelper.requestFullConfig(context, false, new UpdateNetHelper.UpdateCallback<CommonResponse>() {
                    @Override
                    public void onError2(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }

                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        if (commonResponse != null) {
                            if (commonResponse.getCode() == 200 || commonResponse.getCode() == 201 || commonResponse.getCode() == 202) {
                                if (callback != null) {
                                    // The raw code is passed on so callers can tell 200, 201 and
                                    // 202 apart.
                                    callback.onSuccess(commonResponse.getCode());
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(commonResponse.getCode(), commonResponse.getMsg());
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(603, "升级配置错误");
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(601, "网络错误");
                }
            }
        }
    }

}
