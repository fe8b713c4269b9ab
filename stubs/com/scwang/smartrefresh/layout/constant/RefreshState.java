// Stand-in for SmartRefreshLayout's RefreshState (com.scwang.smartrefresh.layout.constant): the states a refresh layout passes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, RefreshReleased, Refreshing, RefreshFinish, Loading, LoadFinish
}
