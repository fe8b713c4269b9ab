/*
 * Adapts a list of Goods into LikeItemView cells, building each cell for one display window type.
 */
package com.torvivik.home.displayWindow.like

import android.content.Context
import com.torvivik.bean.Goods
import com.torvivik.home.displayWindow.AbsDisplayWindowAdapter
import com.torvivik.utils.GoodsUtil

class LikeAdapter(private val displayWindowType: Int, context: Context, items: List<Goods?>?) : AbsDisplayWindowAdapter<Goods, LikeItemView>(items, context) {

    /**
     * One instance is shared by every cell, and each bindData call rebinds it first.
     */
    private val goodsUtil = GoodsUtil()

    override fun newItemView(): LikeItemView = LikeItemView(context, displayWindowType)

    override fun bindItemView(view: LikeItemView?, item: Goods?, pos: Int) {
        view?.bindData(item, goodsUtil, pos)
    }

}
