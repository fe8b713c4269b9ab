/*
 * Generic page for the upgrade dialogs: it reads an InstallDialogListener from the launching
 * Intent and hands its lifecycle to it. onConfirm runs once the layout is set, onViewClick for
 * clicks routed to this page, onCancel on back, and onDismiss after destruction.
 */
package com.jaltetor.upgradecore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.listener.InstallDialogListener;

/**
 * 承载升级各弹框的透明页面：extra "type" 的 InstallDialogListener 向 contentContainer 填入内容并处理点击
 */
public class DialogAppInstallForUpdateActivity extends Activity implements View.OnClickListener {

    /**
     * Public so a listener can inflate its content straight into it, as DialogRequest does.
     */
    public FrameLayout contentContainer;
    private InstallDialogListener listener;
    private boolean disableBackKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update2345_activity_dialog);
        contentContainer = findViewById(R.id.update2345_content_container);
        disableBackKey = getIntent().getBooleanExtra("disableBackKey", false);
        listener = (InstallDialogListener) getIntent().getSerializableExtra("type");
        // With no listener the page closes at once, and onDestroy then skips onDismiss.
        if (listener == null) {
            finish();
            return;
        }
        listener.onConfirm(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onViewClick(this, v);
        }
    }

    @Override
    public void onBackPressed() {
        // When set, back presses are swallowed entirely: neither onCancel nor the default close
        // runs.
        if (disableBackKey) {
            return;
        }
        if (listener != null) {
            listener.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
