/*
 * Host-supplied loading view: a layout id to inflate, a bind step for the inflated view, then
 * start, stop and destory calls.
 */
package com.jaltetor.commonlib.interfacz;

import android.view.View;

/**
 * 接入方提供的加载框布局
 */
public interface ILoadingDialogMaker {
    int getContentViewId();

    void bindContentView(View parentView);

    void startLoading();

    void stopLoading();

    void destory();
}
