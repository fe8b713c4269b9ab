/*
 * List-item style whose overrides return the same backgrounds and colours as BaseGoodsStyle,
 * choosing the enjoy or recommend background by proxy status. Visibility and rebate text are
 * inherited unchanged.
 */
package com.torvivik.detail.style

import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.collect.UserHelper

class ListGoodsStyle(goods: Goods?) : BaseGoodsStyle(goods) {

    override fun getProxyRebateBackground(): Int {
        return if (UserHelper.getInstance().isProxyUser()) {
            R.drawable.bg_enjoy_rebate
        } else R.drawable.bg_recommend_rebate
    }

    override fun getProxyRebateTextColor(): Int {
        return getColor(R.color.goods_list_item_cash_back_text_color)
    }

    override fun getVipRebateBackground(): Int {
        return R.drawable.goods_list_simple_rebate_bg
    }

    override fun getVipRebateTextColor(): Int {
        return getColor(R.color.goods_list_item_simple_rebate_text_color)
    }
}
