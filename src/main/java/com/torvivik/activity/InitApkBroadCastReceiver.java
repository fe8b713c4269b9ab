/*
 * Reacts to package-install broadcasts for one configured package. When that package is added, it
 * marks the saved download record as installed and posts a refresh event on EventBus. It also logs
 * a statistic event and deletes the downloaded APK. The JSON record under "download_data" and the
 * APK file name under the FILENAME key are both read from SharedPrefs, where they were stored
 * earlier.
 */
package com.torvivik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.torvivik.config.AppConstants;
import com.torvivik.bean.DownloadChange;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.event.InstallXQSucessRefreshEvent;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.FileUtils;
import com.torvivik.util.StorageUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class InitApkBroadCastReceiver extends BroadcastReceiver {
    /**
     * State value written into the saved download record once the target package reports as
     * installed.
     */
    private static final String STATE_INSTALLED = "10";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                // For package broadcasts the data URI has the form "package:<name>", so the
                // scheme-specific part is the bare package name.
                String pkgName = data.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(pkgName) && pkgName.equals(AppConstants.ThirdPartyConfig.PLANET_PACKAGE)) {
                    try {
                        // If the record is missing or cannot be parsed, the exception is caught
                        // here, so the refresh event and the APK cleanup below still run.
                        DownloadChange change = JsonUtils.fromJson(SharedPrefs.getString("download_data"), DownloadChange.class);
                        change.setState(STATE_INSTALLED);
                        String jsonString = JSONObject.toJSONString(change);
                        SharedPrefs.putString("download_data", jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new InstallXQSucessRefreshEvent());
                    WlbStatisticHelper.onEvent("xqrw_46");
                    // The path is the app's "appDownload" directory plus the saved file name, e.g.
                    // ".../appDownload" + "/" + "x.apk".
                    String realFilePath = StorageUtil.getDirAbsolutePath(context, "appDownload") + File.separator + SharedPrefs
                            .getString(AppConstants.IntentExtras.FILENAME);
                    boolean fileExist = FileUtils.fileExists(realFilePath);
                    if (fileExist) {
                        deleteFile(realFilePath);
                    }
                }
            }
        }
    }

    public void deleteFile(String path) {
        // An empty path returns early; the boolean result of delete is ignored, so a failed delete
        // is silent.
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (null != file) {
            file.delete();
        }
    }

}
