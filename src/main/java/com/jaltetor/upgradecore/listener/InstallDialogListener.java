/*
 * Receives events from the install-for-update dialog activity: cancel, confirm, view clicks and
 * dismissal. Most methods are handed the activity.
 */
package com.jaltetor.upgradecore.listener;

import android.view.View;

import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.io.Serializable;

public interface InstallDialogListener extends Serializable {

    void onCancel();

    void onConfirm(DialogAppInstallForUpdateActivity activity);

    void onViewClick(DialogAppInstallForUpdateActivity activity, View view);

    void onDismiss(DialogAppInstallForUpdateActivity activity);
}
