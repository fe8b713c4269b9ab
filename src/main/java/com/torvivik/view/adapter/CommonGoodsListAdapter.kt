/*
 * Fills each row of a goods list: it inflates goods_list_item per row, then binds the Goods at
 * that position through the inherited goodsUtil. goodsUtil is loaded with the item and a
 * ListGoodsStyle, then read for every text, color, background and visibility. The bind call must
 * come before those reads, since one goodsUtil serves all rows.
 */
package com.torvivik.view.adapter

import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.detail.style.ListGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.view.RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder

/**
 * 通用商品列表
 */
class CommonGoodsListAdapter : BaseGoodsListAdapter() {
    override fun createViewHolderByType(parent: ViewGroup?, viewType: Int): ContentViewHolder {
        // Throws if the inherited inflater is still null; passing false leaves attaching the view
        // to the RecyclerView.
        val view = inflater!!.inflate(R.layout.goods_list_item, parent, false)
        return GoodsListViewHolder(view)
    }

    override fun bindViewHolder(holder: ContentViewHolder?, position: Int) {
        val item = datas.get(position)
        // Rows whose holder, item type or goodsUtil fails this check are left unbound.
        if (holder is GoodsListViewHolder && item is Goods && goodsUtil != null) {
            val style = ListGoodsStyle(item)
            goodsUtil!!.bind(item, style)
            // When hasGoods reports false after binding, no view in the holder is touched.
            if (goodsUtil!!.hasGoods()) {
                ImageLoader.displayThumbnail(holder.goodsIcon, item.smallPicUrl)
                holder.goodsTitle?.text = goodsUtil!!.getTitleSpan()
                holder.goodsProxyRebate?.visibility = goodsUtil!!.getProxyRebateVisible()
                holder.goodsProxyRebate?.setBackgroundResource(goodsUtil!!.getProxyRebateBackground())
                holder.goodsProxyRebate?.setTextColor(goodsUtil!!.getProxyRebateTextColor())
                holder.goodsProxyRebate?.text = goodsUtil!!.getProxyRebateText()
                holder.goodsVipRebate?.visibility = goodsUtil!!.getVipRebateVisible()
                holder.goodsVipRebate?.setBackgroundResource(goodsUtil!!.getVipRebateBackground())
                holder.goodsVipRebate?.setTextColor(goodsUtil!!.getVipRebateTextColor())
                holder.goodsVipRebate?.text = goodsUtil!!.getVipRebateText()
                holder.goodsRealPrice?.text = goodsUtil!!.rebatePriceDisplay
                holder.goodsCoupon?.visibility = goodsUtil!!.getNoneType()
                holder.goodsCoupon?.text = goodsUtil!!.getCouponText()
                holder.goodsPrice?.text = goodsUtil!!.getOriginPriceSpan()
                holder.goodsSaleNum?.text = goodsUtil!!.getSaleText()
                // Reports the position captured at bind time to the optional listener.
                holder.itemView.setOnClickListener { listener?.onItemClick(position) }
            }
        }
    }

}
