/*
 * Builds rebate badge visibility, text, colours and backgrounds for one goods item from the held
 * Goods and the current user's login and proxy status. Subclasses override only colours and
 * backgrounds, so visibility and text logic is shared by every style. The proxy badge is always
 * hidden at this level, and the VIP badge appears only for a valid revenue. Strings and colours
 * resolve through the application obtained from ActivityTracker.
 */
package com.torvivik.detail.style

import android.view.View
import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.collect.UserHelper
import com.torvivik.os.ActivityTracker

open class BaseGoodsStyle(goods: Goods?) : DetailInfoProvider {

    private var mGoods: Goods? = goods

    override fun getVipRebateVisible(): Int {
        val revenue = mGoods?.revenue
        // The badge is visible only when revenue is non-null and reports isValid; a null goods
        // hides it.
        return if (revenue != null && revenue.isValid()) {
            View.VISIBLE
        } else View.GONE
    }

    override fun getProxyRebateVisible(): Int {
        return View.GONE
    }

    override fun getProxyRebateBackground(): Int {
        return if (UserHelper.getInstance().isProxyUser()) {
            R.drawable.bg_enjoy_rebate
        } else R.drawable.bg_recommend_rebate
    }

    override fun getProxyRebateTextColor(): Int {
        return getColor(R.color.goods_list_item_cash_back_text_color)
    }

    override fun getProxyRebateText(): String {
        return mGoods?.let {
            // Branch order matters: logged-out users get the unlogin format whatever their proxy
            // flag, logged-in proxy users get loginproxy, and everyone else gets loginvip. A null
            // goods yields an empty string.
            when {
                !UserHelper.getInstance().isLoggedIn() -> {
                    getFormatString(
                        R.string.rebate_string_proxy_unlogin,
                        it.proxyRebate
                    )
                }
                UserHelper.getInstance().isProxyUser() -> {
                    getFormatString(
                        R.string.rebate_string_proxy_loginproxy,
                        it.proxyRebate
                    )
                }
                else -> {
                    getFormatString(
                        R.string.rebate_string_proxy_loginvip,
                        it.proxyRebate
                    )
                }
            }
        } ?: ""
    }

    override fun getVipRebateBackground(): Int {
        return R.drawable.goods_list_simple_rebate_bg
    }

    override fun getVipRebateTextColor(): Int {
        return getColor(R.color.goods_list_item_simple_rebate_text_color)
    }

    override fun getVipRebateText(): String {
        val revenue = mGoods?.revenue
        // Only a null revenue gives empty text; isValid is not checked here, unlike in the
        // visibility check.
        return if (revenue == null) {
            ""
        } else {
            ActivityTracker.getApplication().getString(
                R.string.rebate_describe,
                revenue.revenueText,
                revenue.revenueAmount
            )
        }
    }

    private fun getFormatString(format: Int, num: Float): String {
        // A zero or negative rebate gives empty text. For example, 0f returns "", while 2.5f is
        // formatted into the resource pattern.
        return if (num <= 0) {
            ""
        } else String.format(
            ActivityTracker.getApplication().resources.getString(format),
            num
        )
    }

    protected fun getColor(colorId: Int): Int {
        // If the lookup throws, line_gray_color is returned instead; an exception from that
        // fallback lookup is not caught.
        return try {
            ActivityTracker.getApplication().resources.getColor(colorId)
        } catch (e: Exception) {
            e.printStackTrace()
            ActivityTracker.getApplication().resources.getColor(
                R.color.line_gray_color
            )
        }
    }

    /**
     * Any exception from the lookup is printed and an empty string is returned.
     */
    private fun getString(stringId: Int): String {
        return try {
            ActivityTracker.getApplication().resources.getString(stringId)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
