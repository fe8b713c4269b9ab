/*
 * Inflates the header layout into a vertical LinearLayout and exposes its five views for a holder
 * to fill. The view binds nothing itself.
 */
package com.torvivik.share.money.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R

/**
 * The head of a shared post: the poster's icon and name, the text, when it started and how often it
 * was shared (layout_share_item_header).
 */
class ShareItemHeader @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Nullable because findViewById returns null when the layout lacks the id. BaseHeaderVH copies
     * these as they are.
     */
    val imageView: SimpleDraweeView?
    val titleView: TextView?
    val contentView: TextView?
    val startTimeView: TextView?
    val shareNumView: TextView?

    init {
        orientation = VERTICAL
        // With attachToRoot true, the inflated layout becomes a child of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_item_header, this, true)
        imageView = findViewById(R.id.iv_share_header_icon)
        titleView = findViewById(R.id.tv_share_header_title)
        contentView = findViewById(R.id.tv_share_header_content)
        startTimeView = findViewById(R.id.tv_share_header_time)
        shareNumView = findViewById(R.id.tv_share_header_num)
    }
}
