/*
 * Keeps a list of items for a header/footer RecyclerView adapter, binds content rows through
 * subclass hooks, and asks a SearchPageState for more data as binding nears the end.
 * onCreateContentView sets up a shared LayoutInflater before calling createViewHolderByType, so
 * subclasses may use mInflater there. onBindContentViewHolder checks the prefetch trigger first
 * and then delegates to bindViewHolder.
 */
package com.torvivik.view.goodslist

import android.view.LayoutInflater
import android.view.ViewGroup
import com.torvivik.os.ActivityTracker
import com.torvivik.search.SearchPageState
import com.torvivik.util.GoodsPriceSpans
import com.torvivik.view.RecyclerViewPlus
import com.torvivik.view.callback.OnItemClickListener

abstract class BaseGoodsListAdapter : RecyclerViewPlus.HeaderFooterItemAdapter() {

    protected val mDatas: MutableList<Any> = ArrayList()

    protected var mInflater: LayoutInflater? = null

    /**
     * Compared against itemCount when binding: with itemCount 10, the load check runs when
     * position 7 is bound.
     */
    private val PRE_LOAD_COUNT = 3

    /**
     * A null list just empties the items; otherwise its elements are copied into mDatas, so later
     * changes to the caller's list are not shown.
     */
    fun setList(list: List<Any>?) {
        if (list == null) {
            mDatas.clear()
            notifyDataSetChanged()
        } else {
            mDatas.clear()

            mDatas.addAll(list)

            notifyDataSetChanged()
        }
    }

     protected var mLazyLoadListener: SearchPageState? = null

     protected var mListener: OnItemClickListener? = null

    protected var mGoodsUtil: GoodsPriceSpans? = null

    init {
        mGoodsUtil = GoodsPriceSpans()
    }
    fun addLazyLoadListener(listener: SearchPageState?) {
        this.mLazyLoadListener = listener
    }

    fun addOnItemlistenrer(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    override fun onBindContentViewHolder(holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?, position: Int) {
        if (holder == null) {
            return
        }
        // Positions past the stored items are skipped, so neither the load check nor binding runs
        // for them.
        if (mDatas.size > position) {


            val useLazyLoad = mLazyLoadListener
            // 移动到距底部预加载的位置时，或条目数不足预加载数时在首项，触发加载
            if (useLazyLoad != null && (position == itemCount - PRE_LOAD_COUNT
                        || itemCount < PRE_LOAD_COUNT && position == 0)) {
                val canLoadMore = useLazyLoad.hasMore()
                if (canLoadMore) {
                    // reset2 is called only when more data exists and none is loading, so binding
                    // the trigger row again does not call it twice.
                    if (!useLazyLoad.isLoading()) {
                        useLazyLoad.reset2()
                    }
                }
            }


            bindViewHolder(holder, position)
        }
    }

    override fun onCreateContentView(parent: ViewGroup?, viewType: Int): RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder {
        if (mInflater == null) {//初始化下

            // Falls back to the application context when no parent is given; the inflater is then
            // reused for every later view.
            mInflater = if (parent != null) {
                LayoutInflater.from(parent.context)
            } else {
                LayoutInflater.from(ActivityTracker.getApplication())
            }
        }

        return createViewHolderByType(parent, viewType)
    }

    override fun getContentItemCount(): Int {
        return mDatas.size
    }

    protected abstract fun bindViewHolder(holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?, position: Int)

    protected abstract fun createViewHolderByType(parent: ViewGroup?, viewType: Int): RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder
}
