/*
 * Dialog style that swaps in tkl dialog colours and backgrounds for both badges, while visibility
 * and rebate text still come from BaseGoodsStyle.
 */
package com.torvivik.detail.style

import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.collect.UserHelper

class TklGoodsStyle(goods: Goods?) : BaseGoodsStyle(goods) {

    override fun getVipRebateTextColor(): Int {
        return getColor(R.color.tkl_dialog_vip_rebate_enable_text_color)
    }

    override fun getVipRebateBackground(): Int {
        return R.drawable.tkl_dialog_vip_rebate_enable_bg
    }

    override fun getProxyRebateTextColor(): Int {
        return getColor(R.color.tkl_dialog_proxy_rebate_text_color)
    }

    override fun getProxyRebateBackground(): Int {
        // Proxy users get the enabled VIP background on the proxy badge, and other users get the
        // disabled proxy background.
        return if (UserHelper.getInstance().isProxyUser()) {
            R.drawable.tkl_dialog_vip_rebate_enable_bg
        } else R.drawable.tkl_dialog_proxy_rebate_disable_bg
    }
}
