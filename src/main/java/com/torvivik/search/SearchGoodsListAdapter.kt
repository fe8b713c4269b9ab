package com.torvivik.search

import android.view.View
import android.view.ViewGroup

import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.detail.style.ListGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.view.RecyclerViewPlus
import com.torvivik.view.goodslist.BaseGoodsListAdapter
import com.torvivik.view.goodslist.EmptyPlaceholder

class SearchGoodsListAdapter : BaseGoodsListAdapter() {

    /**
     * Only EmptyPlaceholder entries get the empty-title row; every other entry, Goods or not, is
     * typed as a goods row.
     */
    override fun getContentItemViewType(position: Int): Int {
        return if (datas[position] is EmptyPlaceholder) {
            TYPE_EMPTY_TITLE
        } else {
            TYPE_GOODS_ITEM
        }
    }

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
        if (holder is SearchGoodsListViewHolder) {
            val o = datas[position]
            // Entries that are not Goods, or a null goodsUtil, leave the row unbound.
            if (o is Goods && goodsUtil != null) {
                goodsUtil!!.bind(o, ListGoodsStyle(o))
                // goodsUtil holds the state of the item last passed to bind, so its fields are
                // read here before another row rebinds it.
                if (goodsUtil!!.hasGoods()) {
                    ImageLoader.displayThumbnail(holder.mGoodsIcon, o.smallPicUrl)

                    holder.mGoodsShopName?.text = goodsUtil!!.shopTitleSpan

                    holder.mGoodsTitle?.text = goodsUtil!!.title

                    holder.mGoodsProxyRebate?.setVisibility(goodsUtil!!.proxyRebateVisibility)
                    holder.mGoodsProxyRebate?.setBackgroundResource(goodsUtil!!.proxyRebateBackground)
                    holder.mGoodsProxyRebate?.setTextColor(goodsUtil!!.proxyRebateTextColor)
                    holder.mGoodsProxyRebate?.text = goodsUtil!!.detailText

                    holder.mGoodsVipRebate?.setVisibility(goodsUtil!!.vipRebateVisibility)
                    holder.mGoodsVipRebate?.setBackgroundResource(goodsUtil!!.vipRebateBackground)
                    holder.mGoodsVipRebate?.setTextColor(goodsUtil!!.vipRebateTextColor)
                    holder.mGoodsVipRebate?.text = goodsUtil!!.detailShopTitle
                    holder.mGoodsRealPrice?.text = goodsUtil!!.rebatePriceDisplay

                    holder.mGoodsCoupon?.setVisibility(goodsUtil!!.noneType)
                    holder.mGoodsCoupon?.setText(goodsUtil!!.couponText)
                    holder.mGoodsPrice?.text = goodsUtil!!.originPriceSpan
                    holder.mGoodsSaleNum?.text = goodsUtil!!.saleText

                    holder.itemView.setOnClickListener {
                        // Copied to a local so the null check holds for the call. mListener is
                        // read at click time, not bind time, so a listener set after binding still
                        // fires.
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
     * Holds no views; bindViewHolder leaves it untouched.
     */
    class SearchEmptyViewHolder(itemView: View) : RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(itemView)

    companion object {
        private const val TYPE_EMPTY_TITLE = 0
        private const val TYPE_GOODS_ITEM = 1
    }
}
