/*
 * Shows share-money items in a RecyclerViewPlus list, optionally preceded by one banner row at
 * content position 0. Item views report user actions back through IShareMoneyCallback, passing
 * their list index. The adapter looks that index up in mList and posts a ShareEvent with code 1
 * for share or 2 for buy-process copy. Binding near the list end asks mListener to load another
 * page, and the caller delivers it through appendData, so mListener must be assigned before any
 * row binds.
 */
package com.torvivik.share.money.common

import android.arch.lifecycle.MutableLiveData
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.os.ActivityTracker
import com.torvivik.search.SearchPageState
import com.torvivik.share.money.IShareMoneyCallback
import com.torvivik.share.money.ShareEvent
import com.torvivik.share.money.ui.ShareMoneyHeaderView
import com.torvivik.share.money.ui.ShareMoneyItemView
import com.torvivik.share.money.viewholder.ShareMoneyBannerVH
import com.torvivik.share.money.viewholder.ShareMoneyItemVH
import com.torvivik.share.money.vo.ShareMoneyItem
import com.torvivik.util.ClipboardUtils
import com.torvivik.util.GoodsPriceSpans
import com.torvivik.util.ToastUtil
import com.torvivik.view.RecyclerViewPlus

class ShareMoneyAdapter(list: List<ShareMoneyItem>?, private val isShowBanner: Boolean) : RecyclerViewPlus.HeaderFooterItemAdapter(),
        IShareMoneyCallback {

    /**
     * Observers get one ShareEvent for each in-range share or buy-process action; LiveData
     * requires the value setter to run on the main thread.
     */
    val mShareEvents = MutableLiveData<ShareEvent>()

    private val mList = mutableListOf<ShareMoneyItem>()

    lateinit var mListener: SearchPageState

    private val ITEM_TYPE_HEADER = 1

    private val ITEM_TYPE_ITEMS = 2

    private val goodsUtil = GoodsPriceSpans()

    init {
        // Silent, so the initial fill does not call notifyDataSetChanged; a null list leaves mList
        // empty.
        refreshData(list, true)
    }

    /**
     * Example: 5 items with the banner shown gives 6 content rows.
     */
    override fun getContentItemCount() = mList.size + if (isShowBanner) 1 else 0

    override fun onBindContentViewHolder(holder: ContentViewHolder?, position: Int) {
        // Banner holders carry no data and are skipped; with the banner shown, content position 3
        // binds mList[2].
        if (holder is ShareMoneyItemVH) {
            // the banner occupies the first position when shown
            val pos = if (isShowBanner) position - 1 else position
            holder.bindData(mList[pos], goodsUtil, pos)
        }
    }

    override fun onCreateContentView(group: ViewGroup?, i: Int): ContentViewHolder {
        val holder: ContentViewHolder
        // i comes from getContentItemViewType, and any value other than ITEM_TYPE_HEADER builds an
        // item row.
        if (i == ITEM_TYPE_HEADER) {
            holder = ShareMoneyBannerVH(ShareMoneyHeaderView(group?.context))
        } else {
            val u = ShareMoneyItemView(group?.context)
            u.layoutParams = generateLayoutParams()
            // Routes the row's share and copy actions to onShare, onCopyBuyProcess and
            // onCopyRecommend below.
            u.setCallback(this)
            holder = ShareMoneyItemVH(u)
        }
        return holder
    }

    override fun getContentItemViewType(position: Int): Int {
        return if (isShowBanner && position == 0) ITEM_TYPE_HEADER else ITEM_TYPE_ITEMS
    }

    private fun generateLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A null list keeps the current data; otherwise the contents are replaced wholesale and,
     * unless silent, the whole list is redrawn.
     */
    fun refreshData(list: List<ShareMoneyItem>?, silent: Boolean = false) {

        list?.let {
            mList.clear()
            mList.addAll(0, list)
            if (!silent) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds after the existing items and redraws everything; a null list changes nothing.
     */
    fun appendData(list: List<ShareMoneyItem>?) {
        list?.let {
            val last = mList.size
            mList.addAll(last, list)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>?) {
        // request the next page when nearing the end of the list
        if (position == itemCount - 3 || (itemCount < 3 && position == 0)) {
            // Example: with itemCount 20, binding position 17 triggers; reset2 runs only if more
            // pages exist and none is loading, so repeated binds send no duplicate request.
            if (mListener.hasMore()) {
                if (!mListener.isLoading()) {
                    mListener.reset2()
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onShare(s: String?,pos:Int) {
        ClipboardUtils.copyText(ActivityTracker.getApplication(), s)
        // An out-of-range pos posts no event, though the text has already been copied.
        if (pos >= 0 && pos < mList.size){
            mShareEvents.value = ShareEvent(mList[pos],1)
        }
    }

    override fun onCopyBuyProcess(pos: Int) {
        if (pos >= 0 && pos < mList.size){
            mShareEvents.value = ShareEvent(mList[pos],2)
        }
    }

    override fun onCopyRecommend(content: String?,pos: Int) {
        // The toast appears only when copyText reports success.
        if (ClipboardUtils.copyText(ActivityTracker.getApplication(),content)){
            ToastUtil.showShortToast(R.string.text_recommend_text_copy)
        }
    }
}
