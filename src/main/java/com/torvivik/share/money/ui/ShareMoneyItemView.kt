/*
 * Inflates the row once, wires its three buttons to the callback, then rebinds for each item
 * through bindData. The clicks read mItem and mPosition at tap time, so they act on the item last
 * passed to bindData. The goods views take their text from the GoodsPriceSpans passed in.
 */
package com.torvivik.share.money.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.detail.style.ListGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.share.money.IShareMoneyCallback
import com.torvivik.share.money.vo.ShareMoneyItem
import com.torvivik.util.GoodsPriceSpans

/**
 * A hot goods row (layout_share_money_item): the goods with its price and coupon, the recommendation
 * text and the actions copy text, share and copy the buy process, reported with the row's index.
 */
class ShareMoneyItemView(context: Context?) : LinearLayout(context) {
    private var mCallback: IShareMoneyCallback? = null
    private var mItem: ShareMoneyItem? = null
    /**
     * Stays -1, with mItem null, until bindData runs, so early taps report index -1 and null
     * content.
     */
    private var mPosition = -1
    private val mPicView: SimpleDraweeView?
    private val mTitleView: TextView?
    private val mPriceView: TextView?
    private val mCouponView: TextView?
    private val mContentView: TextView?

    init {
        orientation = VERTICAL
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_money_item, this, true)
        mPicView = findViewById(R.id.iv_share_goods_pic)
        mTitleView = findViewById(R.id.tv_share_goods_title)
        mPriceView = findViewById(R.id.tv_share_goods_price)
        mCouponView = findViewById(R.id.tv_share_goods_coupon)
        mContentView = findViewById(R.id.tv_share_content)
        // mCallback is looked up on each tap, so setCallback may come before or after bindData.
        findViewById<View>(R.id.tv_share_copy_text)?.setOnClickListener { mCallback?.onCopyRecommend(mItem?.content, mPosition) }
        findViewById<View>(R.id.tv_share_earn)?.setOnClickListener { mCallback?.onShare(mItem?.content, mPosition) }
        findViewById<View>(R.id.tv_share_copy_buy)?.setOnClickListener { mCallback?.onCopyBuyProcess(mPosition) }
    }

    fun setCallback(callback: IShareMoneyCallback?) {
        mCallback = callback
    }

    fun bindData(item: ShareMoneyItem, goodsUtil: GoodsPriceSpans, pos: Int) {
        mItem = item
        mPosition = pos
        mContentView?.text = item.content
        // Everything below needs productInfo. With none, the method ends after setting the text.
        val goods = item.productInfo ?: return
        // Runs before the title, price and coupon reads below, which take their values from
        // goodsUtil.
        goodsUtil.bind(goods, ListGoodsStyle(goods))
        mPicView?.let { ImageLoader.display(it, goods.picUrl) }
        mTitleView?.text = goodsUtil.titleSpan
        mPriceView?.text = goodsUtil.rebatePriceDisplay
        // The coupon text is set even when the view is hidden.
        mCouponView?.visibility = if (goods.hasCoupon()) View.VISIBLE else View.GONE
        mCouponView?.text = goodsUtil.couponSpan
    }
}
