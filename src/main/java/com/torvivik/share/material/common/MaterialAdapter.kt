/*
 * Shows a list of MaterialItem in a header/footer RecyclerView adapter, picking each row's item
 * view by how many images the item has. The constructor, refreshData and appendData all write the
 * private mList, which the count, view-type and bind methods read. Binding a row near the end asks
 * the SearchPageState listener to load more, so mListener must be set before the first bind. Share
 * clicks from item views come back through onShareClick and are published as MaterialShareEvent
 * values on mShareEvents.
 */
package com.torvivik.share.material.common

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.torvivik.bean.MaterialItem
import com.torvivik.search.SearchPageState
import com.torvivik.share.material.ui.MaterialBaseItemView
import com.torvivik.share.material.ui.MaterialEmptyItemView
import com.torvivik.share.material.ui.MaterialDoubleItemView
import com.torvivik.share.material.ui.MaterialMultiItemView
import com.torvivik.share.material.ui.MaterialQuadItemView
import com.torvivik.share.material.ui.MaterialSingleItemView
import com.torvivik.share.material.ui.MaterialTripleItemView
import com.torvivik.share.material.viewholder.MaterialItemVH
import com.torvivik.share.material.vo.MaterialShareEvent
import com.torvivik.share.money.ui.IShareCallback
import com.torvivik.view.RecyclerViewPlus

class MaterialAdapter(list: List<MaterialItem>?) : RecyclerViewPlus.HeaderFooterItemAdapter(), IShareCallback {

    /**
     * Must be assigned before any row is bound, because onBindViewHolder reads it and reading a
     * lateinit before assignment throws.
     */
    lateinit var mListener: SearchPageState

    private val mList = mutableListOf<MaterialItem>()

    val mShareEvents = MutableLiveData<MaterialShareEvent>()

    init {
        // Passes init = true so that no change notification is sent while the adapter is still
        // being constructed.
        refreshData(list, true)
    }

    override fun getContentItemCount(): Int {
        return mList.size
    }

    override fun onBindContentViewHolder(holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?, position: Int) {
        if (holder is MaterialItemVH) {
            holder.bindView(position, mList[position])
        }
    }

    companion object {

        private const val ITEM_TYPE_NONE = 0
        private const val ITEM_TYPE_ONE = 1
        private const val ITEM_TYPE_THREE = 2
        private const val ITEM_TYPE_FOUR = 3
        private const val ITEM_TYPE_SIX = 4
        private const val ITEM_TYPE_NINE = 5
    }

    override fun onCreateContentView(group: ViewGroup?, viewType: Int): RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder {
        val itemView = createItemView(viewType, group?.context)
        // Lets the item view send its share clicks back to onShareClick.
        itemView.mShareCallback = this
        return MaterialItemVH(itemView)
    }

    override fun getContentItemViewType(position: Int): Int {
        val pics = mList[position].imageList
        // A null imageList counts as zero images. For example, five images match 5, 6 and give
        // ITEM_TYPE_SIX, which createItemView turns into MaterialQuadItemView.
        return when (pics?.size ?: 0) {
            1 -> ITEM_TYPE_ONE
            2, 3 -> ITEM_TYPE_THREE
            4 -> ITEM_TYPE_FOUR
            5, 6 -> ITEM_TYPE_SIX
            0 -> ITEM_TYPE_NONE
            else -> ITEM_TYPE_NINE
        }
    }

    /**
     * 刷新全部数据
     */
    fun refreshData(list: List<MaterialItem>?, init: Boolean = false) {
        // A null list leaves the current data as it is. Otherwise the contents are replaced in
        // full.
        list?.run {
            mList.clear()
            mList.addAll(0, this)
            if (!init) notifyDataSetChanged()
            return
        }
    }

    /**
     * 上拉加载补充数据
     */
    fun appendData(list: List<MaterialItem>?) {
        list?.run {
            val size = mList.size
            mList.addAll(size, this)
            notifyDataSetChanged()
            return
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // && binds tighter than ||. With 10 items the trigger is position 7, and with fewer than 3
        // items it is position 0.
        if (position == itemCount - 3 || itemCount < 3 && position == 0) {
            //预留3个，提前加载下一页
            if (mListener.hasMore()) {
                if (!mListener.isLoading()) {
                    // Runs only when more data exists and no load is running, so binding the
                    // trigger row again does not start a second load.
                    mListener.reset2()
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    private fun createItemView(viewType: Int, context: Context?): MaterialBaseItemView {
        return when (viewType) {
            ITEM_TYPE_NONE -> MaterialEmptyItemView(context)
            ITEM_TYPE_ONE -> MaterialSingleItemView(context)
            ITEM_TYPE_THREE -> MaterialDoubleItemView(context)
            ITEM_TYPE_FOUR -> MaterialTripleItemView(context)
            ITEM_TYPE_SIX -> MaterialQuadItemView(context)
            ITEM_TYPE_NINE -> MaterialMultiItemView(context)
            else -> MaterialMultiItemView(context)
        }
    }

    override fun onShareClick(view: View?, position: Int) {
        // Positions outside mList are ignored. Setting LiveData.value has to happen on the main
        // thread.
        if (position >= 0
                && mList.isNotEmpty()
                && position < mList.size) {
            mShareEvents.value = MaterialShareEvent(mList[position])
        }
    }
}
