/*
 * Holds the banner header view shown as the adapter's first content row.
 */
package com.torvivik.share.money.viewholder

import com.torvivik.share.money.ui.ShareMoneyHeaderView
import com.torvivik.view.RecyclerViewPlus

class ShareMoneyBannerVH(val view: ShareMoneyHeaderView) : RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(view)
