/*
 * Only inflates layout_share_money_header into itself as a child. It holds no state and sets no
 * listeners.
 */
package com.torvivik.share.money.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.torvivik.R

/**
 * The guide at the top of the hot goods list (layout_share_money_header), shown while the config
 * flag key_share_money_show is on.
 */
class ShareMoneyHeaderView(context: Context?) : LinearLayout(context) {
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_money_header, this, true)
    }
}
