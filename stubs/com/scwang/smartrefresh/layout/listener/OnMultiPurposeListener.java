// Stand-in for SmartRefreshLayout's OnMultiPurposeListener: follows the header as it is pulled and released.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface OnMultiPurposeListener {
    void onHeaderMoving(RefreshHeader header, float percent, int offset, int headerHeight, int maxDragHeight);
}
