// Stand-in for SmartRefreshLayout's RefreshFooter: the view a refresh layout shows while it loads more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshFooter extends OnStateChangedListener {
    View getView();
}
