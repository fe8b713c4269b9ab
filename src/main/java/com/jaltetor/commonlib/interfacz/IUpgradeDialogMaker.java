/*
 * Host-supplied upgrade dialog: a layout id and a bind step for the inflated view, then getters
 * for the title, body text, confirm, cancel, ignore-version and download-finished views.
 */
package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * 接入方提供的升级弹框布局与控件
 */
public interface IUpgradeDialogMaker {
    int getContentViewId();

    void bindContentView(View parentView);

    TextView getVersionTiTleView();

    TextView getContentView();

    TextView getConfirmView();

    View getCancelView();

    View getIgnoreVersionView();

    View getDownloadFinishView();

    /** The confirm label when the package is already downloaded; empty for the built-in text. */
    String getFreeFlowConfirmContent();

    void destory();
}
