/*
 * Shows one goods card in a display window. The constructor inflates the layout, maps the window
 * type to a page name and installs a click handler. bindData then fills the cover, title, coupon,
 * rebate, price prefix and price from a Goods through a shared GoodsUtil. The goods and pageName
 * fields are read only when the card is tapped, to open the detail screen, so the last bindData
 * call decides what a tap opens.
 */
package com.torvivik.home.displayWindow.like

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.detail.GoodsDetailActivity
import com.torvivik.detail.style.ListGoodsStyle
import com.torvivik.image.ImageLoader
import com.torvivik.os.ActivityTracker
import com.torvivik.util.GoodsInfoFormatUtil
import com.torvivik.utils.GoodsUtil

class LikeItemView : ConstraintLayout {

    /**
     * Window types passed in by the adapter; they choose the page name and whether rank badges
     * appear.
     */
    companion object {
        // 你可能喜欢
        const val DW_TYPE_LIKE = 0
        // 爆款热卖
        const val DW_TYPE_HOT_SELLING = 1
        // 限时抢购
        const val DW_TYPE_BUY_LIMIT = 2
    }



    private var productCover: SimpleDraweeView? = null
    private var coupon: TextView? = null
    private var productName: TextView? = null
    private var rebate: TextView? = null
    private var realPrice: TextView? = null
    private var rankIcon: ImageView? = null
    private var prefix: TextView? = null
    /** 列表数据对象 */
    private var goods: Goods? = null

    private val pageNameBangdan = "bangdan"
    private val pageNameXihuan = "cainixihuan"
    private val pageNameBuyLimit = "xianshi"

    /**
     * Sent with the goods to GoodsDetailActivity on tap.
     */
    private var pageName = pageNameXihuan

    private var displayWindowType = DW_TYPE_LIKE

    constructor(context: Context?, displayWindowType: Int) : super(context) {
        initView()
        this.displayWindowType = displayWindowType
        // Unknown types fall back to pageNameXihuan, so type 1 gives pageNameBangdan but type 7
        // behaves like type 0 for the page name.
        pageName = when (displayWindowType) {
            DW_TYPE_LIKE -> pageNameXihuan
            DW_TYPE_HOT_SELLING -> pageNameBangdan
            DW_TYPE_BUY_LIMIT -> pageNameBuyLimit
            else -> pageNameXihuan
        }
    }


    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_like_display_window, this)
        productCover = findViewById(R.id.productCover)
        coupon = findViewById(R.id.tvCoupon)
        productName = findViewById(R.id.productName)
        rebate = findViewById(R.id.tvRebate)
        realPrice = findViewById(R.id.tvRealPrice)
        rankIcon = findViewById(R.id.iconRank)
        prefix = findViewById(R.id.prefix)

        // Reads the goods field at tap time rather than capturing a value, so it follows the
        // latest bind, including a null one.
        setOnClickListener {
            GoodsDetailActivity.startWithGoods(context, goods, pageName)
        }
    }

    fun bindData(goods: Goods?, goodsUtil: GoodsUtil, pos: Int) {
        this.goods = goods
        // A null item is stored, but no view is touched.
        if (goods == null) return
        // The getters below take no goods argument, so this bind must come first for them to
        // describe this item.
        goodsUtil.bind(goods, ListGoodsStyle(goods))
        ImageLoader.display(productCover, goods.smallPicUrl)
        productName?.text = goods.title

        if (goodsUtil.getNoneType() == 0) {
            coupon?.visibility = View.VISIBLE
            coupon?.text = goodsUtil.getDoubleCouponText()
        } else {
            coupon?.visibility = View.INVISIBLE
        }
        // Fills rebate_describe with the revenue text, or rebate_default when revenue or its text
        // is null, and with the formatted revenue amount.
        rebate?.run {
            text = this@LikeItemView.context.getString(R.string.rebate_describe,
                    goods.revenue?.revenueText ?: ActivityTracker.getApplication().getString(R.string.rebate_default),
                    GoodsInfoFormatUtil.formatCouponStr(goods.revenue?.revenueAmount?.toDouble()))
        }

        if (goods.hasCoupon()) {
            prefix?.setText(R.string.text_recommend_discount_price)
        } else {
            prefix?.setText(R.string.text_recommend_discount_price_2)
        }
        realPrice?.text = goodsUtil.getPriceWindowSpan()


        // only the hot-selling window shows rank badges for the top three
        if (displayWindowType == DW_TYPE_HOT_SELLING) {
            // Position 0 shows rank 1, position 1 shows rank 2 and position 2 shows rank 3;
            // position 3 or later hides the icon, so a rebound view drops an old badge.
            when(pos) {
                0 -> {
                    rankIcon?.setImageResource(R.drawable.badge_ic_rank_1)
                    rankIcon?.visibility = View.VISIBLE
                }
                1 -> {
                    rankIcon?.setImageResource(R.drawable.badge_ic_rank_2)
                    rankIcon?.visibility = View.VISIBLE
                }
                2 -> {
                    rankIcon?.setImageResource(R.drawable.badge_ic_rank_3)
                    rankIcon?.visibility = View.VISIBLE
                }
                else -> rankIcon?.visibility = View.INVISIBLE
            }
        } else {
            rankIcon?.visibility = View.INVISIBLE
        }
    }


}
