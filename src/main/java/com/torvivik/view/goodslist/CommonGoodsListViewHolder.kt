/*
 * Holds one goods list row's views, looked up once by id when the holder is created so binding can
 * set them directly. Each field stays null if its id is missing from the inflated layout, which is
 * why the adapter writes to them through safe calls.
 */
package com.torvivik.view.goodslist

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.view.RecyclerViewPlus

// 商品列表item
class CommonGoodsListViewHolder(itemView: View) :
    RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(itemView) {

    var mGoodsIcon: SimpleDraweeView? = null
    var mGoodsTitle: TextView? = null
    var mGoodsVipRebate: TextView? = null
    var mGoodsProxyRebate: TextView? = null
    var mGoodsRealPrice: TextView? = null
    var mGoodsCoupon: TextView? = null
    var mGoodsPrice: TextView? = null
    var mGoodsSaleNum: TextView? = null

    init {
        mGoodsIcon = itemView.findViewById(R.id.icon)
        mGoodsTitle = itemView.findViewById(R.id.title)
        mGoodsVipRebate = itemView.findViewById(R.id.vip_rebate)
        mGoodsProxyRebate = itemView.findViewById(R.id.proxy_rebate)
        mGoodsRealPrice = itemView.findViewById(R.id.real_price)
        mGoodsCoupon = itemView.findViewById(R.id.coupon)
        mGoodsPrice = itemView.findViewById(R.id.price)
        mGoodsSaleNum = itemView.findViewById(R.id.sales_num)
    }
}
