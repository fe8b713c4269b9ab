package com.torvivik.share.poster.bean

import com.torvivik.bean.Goods
import com.torvivik.bean.GoodsShare

/**
 * What one poster is drawn from: the goods and its share data.
 */
open class PosterShareBean(val goods: Goods?, val goodsShare: GoodsShare?) {
    /** A poster needs the share data of the goods. */
    val isShareable: Boolean
        get() = goodsShare != null
}
