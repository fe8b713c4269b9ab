/*
 * On every scroll, saves in HomeDataCache, keyed by tag id, whether the list is at its top;
 * refresh reloads the data.
 */
package com.torvivik.base.list

import android.support.v7.widget.RecyclerView
import com.torvivik.home.goods2.HomeDataCache
import com.torvivik.home.iview.IHomeCallbackNew

abstract class BaseHomeListFragment<P : BaseListPresenter<*>, V> : BaseGoodsListFragment<P, V>(), IHomeCallbackNew {

    protected var mTagId = -1

    override fun onScrolledOfRecyclerView(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolledOfRecyclerView(recyclerView, dx, dy)
        // canScrollVertically(-1) is false at the top, so the stored state is true there; with the
        // default mTagId the key is "-1".
        var toTheTop = recyclerView?.canScrollVertically(-1)
        if (toTheTop != null) {
            HomeDataCache.getInstance().setTagState(mTagId.toString(), !toTheTop)
        }
    }

    override fun onRefresh() {
       getRefreshData()
    }

}
