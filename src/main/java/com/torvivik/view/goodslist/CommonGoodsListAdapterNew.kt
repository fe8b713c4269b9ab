/*
 * Shows Goods rows: each row is inflated from the goods_list_item layout into a
 * CommonGoodsListViewHolder, and at bind time the goods is loaded into one shared GoodsUtil
 * together with a ListGoodsStyle built from it. The holder's views are then filled from the
 * GoodsUtil's prepared text, spans, colors and visibilities, so the same GoodsUtil serves every
 * row in turn.
 */
package com.torvivik.view.goodslist

import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.base.list.BaseListAdapter
import com.torvivik.bean.Goods
import com.torvivik.detail.style.ListGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.utils.GoodsUtil
import com.torvivik.view.RecyclerViewPlus

class CommonGoodsListAdapterNew : BaseListAdapter<Goods>() {
    private var mGoodsUtil: GoodsUtil? = GoodsUtil()

    override fun createViewHolderByType(
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder {
        // mInflater must already be set when this runs, since the non-null assertion throws
        // otherwise.
        return CommonGoodsListViewHolder(mInflater!!.inflate(R.layout.goods_list_item, parent, false))
    }

    override fun bindViewHolder(
        holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?,
        position: Int
    ) {
        val goods = mDatas[position]
        if (holder is CommonGoodsListViewHolder) {
            // The shared GoodsUtil is rebound for each row, so its values hold only for the most
            // recent bind call.
            mGoodsUtil?.bind(goods, ListGoodsStyle(goods))
            val goodsUtil = mGoodsUtil
            // If no goods is held after binding, the holder's views are left unchanged.
            if (goodsUtil != null && goodsUtil.hasGoods()) {
                ImageLoader.displayThumbnail(holder.mGoodsIcon, goods.smallPicUrl)
                holder.mGoodsTitle?.text = goodsUtil.titleSpan

                // proxyRebateVisible goes to setVisibility, so it must be VISIBLE, INVISIBLE or GONE;
                // proxyRebateBackground is a drawable resource id.
                holder.mGoodsProxyRebate?.setVisibility(goodsUtil.proxyRebateVisible)
                holder.mGoodsProxyRebate?.setBackgroundResource(goodsUtil.proxyRebateBackground)
                holder.mGoodsProxyRebate?.setTextColor(goodsUtil.proxyRebateTextColor)
                holder.mGoodsProxyRebate?.setText(goodsUtil.proxyRebateText)

                holder.mGoodsVipRebate?.setVisibility(goodsUtil.vipRebateVisible)
                holder.mGoodsVipRebate?.setBackgroundResource(goodsUtil.vipRebateBackground)
                holder.mGoodsVipRebate?.setTextColor(goodsUtil.vipRebateTextColor)
                holder.mGoodsVipRebate?.setText(goodsUtil.vipRebateText)

                holder.mGoodsRealPrice?.text = goodsUtil.rebatePriceDisplay

                // noneType is passed to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
                holder.mGoodsCoupon?.setVisibility(goodsUtil.noneType)
                holder.mGoodsCoupon?.text = goodsUtil.couponText

                holder.mGoodsPrice?.text = goodsUtil.originPriceSpan

                holder.mGoodsSaleNum?.text = (goodsUtil.saleText)
            }
        }
    }

}
