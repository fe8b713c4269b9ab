/*
 * Defines the per-platform display contract: a title span that starts with the platform logo, and
 * the string resource id for the price label.
 */
package com.torvivik.detail.showinfo

import android.text.SpannableString

/**
 * 用于显示商品信息
 */
abstract class AbsGoodsShowInfo {

    abstract fun getImageSpan(str: String?): SpannableString

    abstract fun getPricePlatformResId(): Int
}
