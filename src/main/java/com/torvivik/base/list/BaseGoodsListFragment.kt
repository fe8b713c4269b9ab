/*
 * Records which goods items the user has seen. Each time the list comes to rest after scrolling,
 * the visible index range is clamped to the data list. Every Goods item in that range has its
 * goodsId added once to the shared TaskManager. Subclasses opt out through setNeedRecordCount,
 * which is read once in onCreate.
 */
package com.torvivik.base.list

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.torvivik.bean.Goods
import com.torvivik.collect.TaskManager

abstract class BaseGoodsListFragment<P : BaseListPresenter<*>, V> : BaseListFragment<P, V>() {
    private var mIsNeedRecordCount = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //默认需要监控商品曝光数,如果界面有不需要监控的，则在setNeedRecordCount中修改
        mIsNeedRecordCount = setNeedRecordCount()
    }

    open fun setNeedRecordCount(): Boolean {
        return true
    }

    override fun onScrollStateChangedOfRecyclerView(recyclerView: RecyclerView?, newState: Int) {
        super.onScrollStateChangedOfRecyclerView(recyclerView, newState)

        if (mIsNeedRecordCount) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recordGoodsCount()
            }
        }

    }

    protected fun recordGoodsCount() {
        if (mRecyclerViewPlus != null) {
            // Negative positions are raised to 0 and the last position is capped at size - 1; for
            // example, size 5, first -1 and last 7 give countBrowse(0, 4). An empty list yields
            // last -1, which the guard below rejects.
            var lastPosition = lastVisiblePosition
            var firstPosition = firstVisiblePosition
            if (lastPosition < 0) {
                lastPosition = 0
            }
            if (firstPosition < 0) {
                firstPosition = 0
            }
            countBrowse(firstPosition, if (lastPosition > mDataList.size - 1) mDataList.size - 1 else lastPosition)
        }
    }

    private fun countBrowse(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int) {
        if (!mDataList.isEmpty() && //
                firstVisibleItemIndex < mDataList.size && //
                lastVisibleItemIndex < mDataList.size && //
                firstVisibleItemIndex <= lastVisibleItemIndex) {
            // Entries in the range that are not Goods are skipped.
            for (i in firstVisibleItemIndex..lastVisibleItemIndex) {
                val item = mDataList[i]
                if (item is Goods) {
                    val strGoods_id = item.goodsId
                    if (!TaskManager.getInstance().containsGoodsId(strGoods_id))//加入去重
                        TaskManager.getInstance().addGoodsId(strGoods_id)
                }
            }
        }
    }
}
