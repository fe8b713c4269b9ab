/*
 * Tmall variant of the display contract: it builds the same two-space, logo-prefixed title span
 * and returns the Tmall price label resource.
 */
package com.torvivik.detail.showinfo

import android.text.SpannableString
import android.text.Spanned
import com.torvivik.R
import com.torvivik.os.ActivityTracker
import com.torvivik.view.CenteredImageSpan

class TmallGoodsShowInfo : AbsGoodsShowInfo() {

    override fun getImageSpan(str: String?): SpannableString {
        val imageSpan: CenteredImageSpan =
            CenteredImageSpan(
                ActivityTracker.getApplication(),
                R.drawable.detail_logo_tmll
            )
        // The span covers range [0,1) with INCLUSIVE_EXCLUSIVE, so the logo sits on the first
        // space and the second space separates it from the text.
        val spanString: SpannableString = SpannableString("  ${str ?: ""}")
        // 首个空格替换为平台图标
        spanString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanString
    }

    override fun getPricePlatformResId(): Int {
        return R.string.goods_list_item_price_mao
    }
}
