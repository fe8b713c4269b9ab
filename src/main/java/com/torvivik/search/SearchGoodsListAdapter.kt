/*
 * Adapts search results for RecyclerViewPlus, showing each entry either as an empty-result title
 * row or as a goods row. The view type chosen per position decides which layout is inflated and
 * which holder wraps it, and binding then fills only SearchGoodsListViewHolder rows. Each goods
 * row is filled through the shared mGoodsUtil: bind first loads one Goods into it, then copies its
 * computed texts, colors, backgrounds and visibilities onto the holder's views. Clicks on a row go
 * to mListener with that row's position.
 */
package com.torvivik.search

import android.view.View
import android.view.ViewGroup

import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.detail.style.ListGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.view.RecyclerViewPlus
import com.torvivik.view.goodslist.BaseGoodsListAdapter
import com.torvivik.view.goodslist.SearchEmptyTitle

class SearchGoodsListAdapter : BaseGoodsListAdapter() {

    /**
     * Only SearchEmptyTitle entries get the empty-title row; every other entry, Goods or not, is
     * typed as a goods row.
     */
    override fun getContentItemViewType(position: Int): Int {
        return if (mDatas[position] is SearchEmptyTitle) {
            TYPE_EMPTY_TITLE
        } else {
            TYPE_GOODS_ITEM
        }
    }

    /**
     * mInflater is asserted non-null, so creating a row before an inflater is set throws, and any
     * view type other than TYPE_EMPTY_TITLE gets the goods layout.
     */
    override fun createViewHolderByType(parent: ViewGroup?, viewType: Int): RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder {
        val holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder
        if (viewType == TYPE_EMPTY_TITLE) {
            val view = mInflater!!.inflate(R.layout.item_search_empty, parent, false)
            holder = SearchEmptyViewHolder(view)
        } else {
            val view = mInflater!!.inflate(R.layout.search_goods_list_item, parent, false)
            holder = SearchGoodsListViewHolder(view)
        }
        return holder
    }

    override fun bindViewHolder(holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?, position: Int) {
        // SearchEmptyViewHolder rows are not bound here, so their content comes from
        // item_search_empty alone.
        if (holder is SearchGoodsListViewHolder) {
            val o = mDatas[position]
            // Entries that are not Goods, or a null mGoodsUtil, leave the row unbound.
            if (o is Goods && mGoodsUtil != null) {
                mGoodsUtil!!.bind(o, ListGoodsStyle(o))
                // mGoodsUtil holds the state of the item last passed to bind, so its fields are
                // read here before another row rebinds it.
                if (mGoodsUtil!!.hasGoods()) {
                    // The thumbnail URL is read from the Goods entry itself, not from mGoodsUtil.
                    ImageLoader.displayThumbnail(holder.mGoodsIcon, o.smallPicUrl)

                    holder.mGoodsShopName?.text = mGoodsUtil!!.shopTitleSpan

                    holder.mGoodsTitle?.text = mGoodsUtil!!.title

                    holder.mGoodsProxyRebate?.setVisibility(mGoodsUtil!!.proxyRebateVisible)
                    holder.mGoodsProxyRebate?.setBackgroundResource(mGoodsUtil!!.proxyRebateBackground)
                    holder.mGoodsProxyRebate?.setTextColor(mGoodsUtil!!.proxyRebateTextColor)
                    holder.mGoodsProxyRebate?.text = mGoodsUtil!!.proxyRebateText

                    holder.mGoodsVipRebate?.setVisibility(mGoodsUtil!!.vipRebateVisible)
                    holder.mGoodsVipRebate?.setBackgroundResource(mGoodsUtil!!.vipRebateBackground)
                    holder.mGoodsVipRebate?.setTextColor(mGoodsUtil!!.vipRebateTextColor)
                    holder.mGoodsVipRebate?.text = mGoodsUtil!!.vipRebateText
                    holder.mGoodsRealPrice?.text = mGoodsUtil!!.rebatePriceDisplay

                    holder.mGoodsCoupon?.setVisibility(mGoodsUtil!!.noneType)
                    holder.mGoodsCoupon?.setText(mGoodsUtil!!.couponText)
                    holder.mGoodsPrice?.text = mGoodsUtil!!.originPriceSpan
                    holder.mGoodsSaleNum?.text = mGoodsUtil!!.saleText

                    // mListener is read when the click happens, so a listener set after binding
                    // still gets clicks; the position passed is the one captured when this row was
                    // bound.
                    holder.itemView.setOnClickListener {
                        val listener = mListener
                        if (listener != null) {
                            listener.onItemClick(position)
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds nothing to the base holder; its distinct type lets bindViewHolder skip these rows and
     * keeps them apart from goods rows.
     */
    class SearchEmptyViewHolder(itemView: View) : RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(itemView)

    companion object {
        /**
         * View type codes returned by getContentItemViewType; createViewHolderByType tests only
         * TYPE_EMPTY_TITLE and treats every other value as a goods row.
         */
        private const val TYPE_EMPTY_TITLE = 0
        private const val TYPE_GOODS_ITEM = 1
    }
}
