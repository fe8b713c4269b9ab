/*
 * Holds the views of one search goods row, looked up by id once when the holder is built so that
 * SearchGoodsListAdapter can set them on each bind without searching again. Every field is
 * nullable and filled with a nullable cast, so a layout missing one of these ids leaves that field
 * null, and the adapter's safe calls then skip it.
 */
package com.torvivik.search

import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.view.RecyclerViewPlus

class SearchGoodsListViewHolder(itemView: View) : RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(itemView) {
    var mGoodsIcon: SimpleDraweeView? = null
    var mGoodsShopName: TextView? = null
    var mGoodsTitle: TextView? = null
    var mGoodsProxyRebate: TextView? = null
    var mGoodsVipRebate: TextView? = null
    var mGoodsRealPrice: TextView? = null
    var mGoodsCoupon: TextView? = null
    var mGoodsPrice: TextView? = null
    var mGoodsSaleNum: TextView? = null

    init {
        // A view found under one of these ids but of a different class makes the cast throw
        // ClassCastException.
        mGoodsIcon = itemView.findViewById(R.id.icon) as SimpleDraweeView?
        mGoodsShopName = itemView.findViewById(R.id.shop_name) as TextView?
        mGoodsTitle = itemView.findViewById(R.id.title) as TextView?
        mGoodsProxyRebate = itemView.findViewById(R.id.proxy_rebate) as TextView?
        mGoodsVipRebate = itemView.findViewById(R.id.vip_rebate) as TextView?
        mGoodsRealPrice = itemView.findViewById(R.id.real_price) as TextView?
        mGoodsCoupon = itemView.findViewById(R.id.coupon) as TextView?
        mGoodsPrice = itemView.findViewById(R.id.price) as TextView?
        mGoodsSaleNum = itemView.findViewById(R.id.sales_num) as TextView?
    }
}
