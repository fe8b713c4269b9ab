/*
 * Takes the header's five views once at construction. Subclasses fill them in bindView, which may
 * get a null item and has to check each view for null.
 */
package com.torvivik.share.vh

import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.share.money.ui.ShareItemHeader

/**
 * Binds an item of type T into a ShareItemHeader; a null header leaves every view null.
 */
abstract class BaseHeaderVH<T>(header: ShareItemHeader?) {
    protected val imageView: SimpleDraweeView? = header?.imageView
    protected val titleView: TextView? = header?.titleView
    protected val contentView: TextView? = header?.contentView
    protected val startTimeView: TextView? = header?.startTimeView
    protected val shareNumView: TextView? = header?.shareNumView

    abstract fun bindView(item: T?)
}
