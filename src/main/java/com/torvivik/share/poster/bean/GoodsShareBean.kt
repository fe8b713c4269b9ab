package com.torvivik.share.poster.bean

import com.torvivik.bean.Goods
import com.torvivik.bean.GoodsShare

/**
 * The poster data of one hot goods of the earn page.
 */
class GoodsShareBean(goodsShare: GoodsShare?, goods: Goods?) : PosterShareBean(goods, goodsShare)
