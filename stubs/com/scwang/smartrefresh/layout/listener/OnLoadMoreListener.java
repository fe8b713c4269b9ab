// Stand-in for SmartRefreshLayout's OnLoadMoreListener: called when the content reaches its end and more may load.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
