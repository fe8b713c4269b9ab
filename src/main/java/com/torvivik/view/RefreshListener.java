/*
 * Shows the footer's loading state only while the layout is in Loading; every other state,
 * including the finishing ones, returns it to idle. getView hands the layout this object itself,
 * so the footer and its view are one instance.
 */
package com.torvivik.view;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The load-more footer of the goods-list pages' refresh layout: shows loading while a page loads.
 */
public class RefreshListener extends FooterView implements RefreshFooter {

    public RefreshListener(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only Loading counts, so a footer that goes to any other state goes back to idle.
        if (newState == RefreshState.Loading) {
            showLoading();
        } else {
            showIdle();
        }
    }
}
