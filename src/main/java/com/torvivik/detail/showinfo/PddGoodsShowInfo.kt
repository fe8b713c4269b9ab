/*
 * Supplies the Pinduoduo logo-prefixed title span and price label resource through the
 * AbsGoodsShowInfo contract, and resolves the drawable against the application context from
 * ActivityTracker.
 */
package com.torvivik.detail.showinfo

import android.text.SpannableString
import android.text.Spanned
import com.torvivik.R
import com.torvivik.os.ActivityTracker
import com.torvivik.view.CenteredImageSpan

class PddGoodsShowInfo : AbsGoodsShowInfo() {
    override fun getImageSpan(str: String?): SpannableString {
        val imageSpan: CenteredImageSpan =
            CenteredImageSpan(
                ActivityTracker.getApplication(),
                R.drawable.ic_logo_pdd
            )
        // Two leading spaces are used: index 0 is covered by the logo span and index 1 stays as a
        // visible gap; a null title still gives the two spaces.
        val spanString: SpannableString = SpannableString("  ${str ?: ""}")
        // 首个空格替换为平台图标
        spanString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanString
    }

    override fun getPricePlatformResId(): Int {
        return R.string.goods_list_item_price_pdd
    }
}
