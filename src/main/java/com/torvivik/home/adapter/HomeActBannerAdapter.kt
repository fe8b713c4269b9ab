/*
 * Binds the auto-play adapter to the item_view_act_banner layout, using its iv_banner view as the
 * holder's image. Its show and click statistics events end with the banner's statistics value.
 */
package com.torvivik.home.adapter

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.bean.BaseBanner
import com.torvivik.os.ActivityTracker
import com.torvivik.statistic.WlbStatisticHelper

/**
 * 活动页面的Adapter
 */

class HomeActBannerAdapter :BaseAutoPlayPageAdapter() {
    override fun inflateItemView(): View {
        return View.inflate(ActivityTracker.getApplication(),R.layout.item_view_act_banner,null)
    }

    override fun createViewHolder(convertView: View): AutoPlayViewHolder {
        return AutoPlayViewHolder().apply {
            setImageView(convertView.findViewById(R.id.iv_banner) as SimpleDraweeView)
        }
    }

    override fun reportShowEvent(banner: BaseBanner?) {
        // A null banner puts the text "null" into the event name.
        WlbStatisticHelper.onEvent("activity_s_gudingbanner_${banner?.getStatistics()}")
    }

    override fun reportClickEvent(banner: BaseBanner?) {
        WlbStatisticHelper.onEvent("activity_C_gudingbanner_${banner?.getStatistics()}")
    }

}
