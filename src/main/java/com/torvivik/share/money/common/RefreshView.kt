/*
 * Renames SmartRefreshLayout's finishRefresh and finishLoadMore, so callers end the refresh and
 * load-more states through this class.
 */
package com.torvivik.share.money.common

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The hot goods list's refresh layout.
 */
class RefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SmartRefreshLayout(context, attrs) {

    fun finishRefreshing() {
        finishRefresh()
    }

    fun finishLoadingMore() {
        finishLoadMore()
    }
}
