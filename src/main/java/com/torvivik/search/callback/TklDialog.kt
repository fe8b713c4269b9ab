/*
 * Displays one Goods item in a dialog, in either a no-coupon layout with a buy-now view or a
 * coupon layout showing the coupon amount and validity date. The style given at construction sets
 * which views are visible in initViews, and loadData later reads that visibility to decide whether
 * to fill the coupon fields. Goods must be supplied through setContent before onCreate.
 * GoodsPriceSpans computes the texts, colours and visibilities that loadData copies onto the
 * views.
 */
package com.torvivik.search.callback

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.detail.style.TklGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.util.DisplayUtils
import com.torvivik.util.GoodsPriceSpans

/**
 * 搜索界面下的淘口令弹窗，有券的和没券的
 */
class TklDialog(context: Context, private var style: Int) : BaseSmartDialog(context) {
    /**
     * These are the style values the constructor accepts; any other value leaves visibilities and
     * title as the layout defines them.
     */
    companion object {
        const val NO_COUPON = 0
        const val HAS_COUPON = 1
    }

    private var buyNowView: View? = null
    private var couponView: LinearLayout? = null
    private var contentView: RelativeLayout? = null
    private var closeView: ImageView? = null

    private var couponTv: TextView? = null
    private var couponDateTv: TextView? = null
    private var titleView: TextView? = null

    private var goodsTitle: TextView? = null
    private var goodsIcon: SimpleDraweeView? = null
    private var goodsProxyRebateView: TextView? = null
    private var goodsVipRebateView: TextView? = null
    private var realPriceView: TextView? = null

    private var goods: Goods? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
        bindEvent()
        loadData()
    }

    private fun initViews() {
        setContentView(getInflater().inflate(R.layout.layout_tkl_dialog, null), contentParams)

        goodsIcon = findViewById(R.id.sdv_tkl_icon)
        goodsTitle = findViewById(R.id.tv_tkl_title)
        goodsVipRebateView = findViewById(R.id.rv_tkl_vip_rebate)
        goodsProxyRebateView = findViewById(R.id.rv_tkl_proxy_rebate)
        realPriceView = findViewById(R.id.tv_tkl_real_price)
        couponView = findViewById(R.id.ll_tkl_coupon)
        closeView = findViewById(R.id.iv_tkl_close)
        contentView = findViewById(R.id.ll_tkl_content)
        couponTv = findViewById(R.id.tv_tkl_coupon_num)
        couponDateTv = findViewById(R.id.tv_tkl_coupon_date)
        titleView = findViewById(R.id.tvTitle)
        buyNowView = findViewById(R.id.tvBuyNow)

        when (style) {
            NO_COUPON -> {
                buyNowView?.visibility = View.VISIBLE
                couponView?.visibility = View.GONE
                titleView?.setText(R.string.text_tkl_search_goods)
            }
            HAS_COUPON -> {
                buyNowView?.visibility = View.GONE
                couponView?.visibility = View.VISIBLE
                titleView?.setText(R.string.text_tkl_search_coupon)
            }
            else -> {
            }
        }
    }

    private fun bindEvent() {
        // The whole content area is the tap target and always reports TB, whichever style is
        // shown.
        contentView?.setOnClickListener {
            listener?.onConfirmed(Goods.ItemType.TB)
            dismiss()
        }
        closeView?.setOnClickListener {
            listener?.onClosed()
            dismiss()
        }
    }

    private fun loadData() {
        val goods = this.goods
        // Without goods or content params the dialog keeps the inflated layout unfilled and raises
        // no error.
        if (goods == null || contentParams == null) return

        val goodsSpans = GoodsPriceSpans()
        // The spans are computed once from goods with a TklGoodsStyle, and every field below is
        // then read from that one result.
        goodsSpans.bind(goods, TklGoodsStyle(goods))

        // 标题
        goodsTitle?.text = goodsSpans.title

        // 图标
        ImageLoader.displayResized(goodsIcon, goods.smallPicUrl, DisplayUtils.dipToPx(83f), DisplayUtils.dipToPx(83f), true)

        // 标签一
        goodsProxyRebateView?.visibility = goodsSpans.proxyRebateVisible
        goodsProxyRebateView?.setBackgroundResource(goodsSpans.proxyRebateBackground)
        goodsProxyRebateView?.setTextColor(goodsSpans.proxyRebateTextColor)
        goodsProxyRebateView?.text = goodsSpans.proxyRebateText

        // 标签二
        goodsVipRebateView?.visibility = goodsSpans.vipRebateVisible
        goodsVipRebateView?.setBackgroundResource(goodsSpans.vipRebateBackground)
        goodsVipRebateView?.setTextColor(goodsSpans.vipRebateTextColor)
        goodsVipRebateView?.text = goodsSpans.vipRebateText

        // 实付
        realPriceView?.text = goodsSpans.rebatePriceDisplay

        // 有优惠券的布局
        couponView?.let {
            // This relies on the visibility set by style in initViews, so loadData must run after
            // it; in NO_COUPON the coupon texts are never set.
            if (it.visibility == View.VISIBLE) {
                couponTv?.text = goodsSpans.couponPriceSpan
                couponDateTv?.text = this.goods?.couponValidDate
            }
        }
    }

    /**
     * Content that is not Goods is ignored, so goods keeps its earlier value and stays null if
     * never set.
     */
    override fun setContent(content: Any?) {
        if (content is Goods) {
            this.goods = content
        }
    }
}
