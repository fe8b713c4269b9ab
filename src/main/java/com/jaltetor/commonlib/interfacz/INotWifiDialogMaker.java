/*
 * Host-supplied prompt: a layout id to inflate, a bind step for the inflated view, and the confirm
 * and cancel controls.
 */
package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * 接入方提供的非 Wi-Fi 下载提示框布局与控件
 */
public interface INotWifiDialogMaker {
    int getContentViewId();

    void bindContentView(View parentView);

    TextView getConfirmView();

    View getCancelView();

    void destory();
}
