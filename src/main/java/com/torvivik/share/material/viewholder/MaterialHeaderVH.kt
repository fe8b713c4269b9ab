/*
 * Fills a share header from a material item: the icon, the title only when it is not blank, the
 * content, start time and share count. A null item leaves the header untouched.
 */
package com.torvivik.share.material.viewholder

import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.bean.MaterialItem
import com.torvivik.image.ImageLoader
import com.torvivik.share.money.ui.ShareItemHeader
import com.torvivik.share.vh.BaseHeaderVH

open class MaterialHeaderVH(header: ShareItemHeader?) : BaseHeaderVH<MaterialItem>(header) {

    override fun bindView(item: MaterialItem?) {
        item?.let {
            imageView?.let { iv -> ImageLoader.display(iv, it.icon) }
            if (!it.title.isNullOrBlank()) {
                titleView?.let { tv -> tv.text = it.title }
            }
            // The item's own content field is rewritten with line breaks in place of <br> tags, so
            // the item keeps the converted text.
            it.content = it.content?.replace("<br>", "\n")
            contentView?.text = it.content
            startTimeView?.text = it.startTime
            shareNumView?.text = it.shareNum
        }
    }
}
