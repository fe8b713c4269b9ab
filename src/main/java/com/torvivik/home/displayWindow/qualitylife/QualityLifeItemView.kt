/*
 * Shows one DisplayWindowBanner as a card with a cover, title, optional text and price. On tap, it
 * lets the banner handle the click and logs two statistics events.
 */
package com.torvivik.home.displayWindow.qualitylife

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.bean.DisplayWindowBanner
import com.torvivik.image.ImageLoader
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.PriceUtil

class QualityLifeItemView : ConstraintLayout {
    private var productCover: SimpleDraweeView? = null
    private var productName: TextView? = null
    private var showContent: TextView? = null
    private var realPrice: TextView? = null
    private var item: DisplayWindowBanner? = null

    constructor(context: Context?) : super(context) {
        // The layout is inflated only with a non-null context; otherwise every view field stays
        // null and bindData changes nothing visible.
        context?.run { initView(context) }
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.item_quality_life_display_window, this)
        productCover = findViewById(R.id.sdvProductCover)
        productName = findViewById(R.id.tvProductName)
        showContent = findViewById(R.id.tvShowContent)
        realPrice = findViewById(R.id.tvRealPrice)

        setOnClickListener {
            context?.run { item?.dealClick(context) }
            WlbStatisticHelper.onEvent("chuchuang_pinzhi_c")
            // Both events fire even with no bound item; a null item or statistics value makes the
            // suffix the text null.
            WlbStatisticHelper.onEvent("chuchuang_pinzhi_c_${item?.statistics}")
        }
    }

    fun bindData(item: DisplayWindowBanner?) {
        this.item = item
        if (item != null) {
            ImageLoader.display(productCover, item.picUrl)
            productName?.text = item.goodsTitle
            // Null or empty showContent hides the line but keeps its space, since INVISIBLE still
            // takes part in layout.
            if (!TextUtils.isEmpty(item.showContent)) {
                showContent?.visibility = View.VISIBLE
                showContent?.text = item.showContent
            } else {
                showContent?.visibility = View.INVISIBLE
            }
            realPrice?.text = PriceUtil.formatPrice(item.goodsPrice)
        }
    }

}
