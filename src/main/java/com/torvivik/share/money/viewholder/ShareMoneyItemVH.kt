/*
 * Wraps one share-money row view and hands it the item, the adapter's shared price-span helper and
 * the item's list index; a null view makes binding do nothing.
 */
package com.torvivik.share.money.viewholder

import com.torvivik.share.money.ui.ShareMoneyItemView
import com.torvivik.share.money.vo.ShareMoneyItem
import com.torvivik.util.GoodsPriceSpans
import com.torvivik.view.RecyclerViewPlus

class ShareMoneyItemVH(val view: ShareMoneyItemView?) : RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(view) {

    fun bindData(shareMoneyItem: ShareMoneyItem, goodsUtil: GoodsPriceSpans, pos: Int) {
        view?.bindData(shareMoneyItem,goodsUtil,pos)
    }
}
