/*
 * Opens a downloaded APK in the system package installer. It checks the inputs, logs an install
 * event, builds a view intent typed as an Android package archive, and starts it in a new task.
 * Exceptions are caught and printed, so the caller gets no result either way.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.statistics.EventReporter;

import java.io.File;

public class ApkInstaller {

    private static final String TAG = ApkInstaller.class.getSimpleName();

    /**
     * Computed once when the class loads, so CommonUtil must already be initialised; it must match
     * the authority of a FileProvider declared for the app.
     */
    private static final String fileProviderAuthority = CommonUtil.getApplication().getPackageName() + ".upgrade.fileprovider";

    public static void installApk(Context context, File installApkFile) {
        // A null context or a missing file returns silently, and no install event is sent.
        if (context == null || installApkFile == null || !installApkFile.exists()) {
            return;
        }
        EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_install_dlg_success");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            // From Android N on, raw file URIs cannot be handed to other apps, so the file goes
            // through a content URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(context, fileProviderAuthority, installApkFile);
                LogUtils.d(TAG, "FileProvider uri:" + apkUri);
                // Without this grant the installer could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(installApkFile);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
