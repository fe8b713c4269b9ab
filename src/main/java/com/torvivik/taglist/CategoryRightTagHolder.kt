/*
 * Binds one tag row by loading the tag's icon through ImageLoader into the drawee view and showing
 * its name; with a null tag, null is passed both as the icon and as the text.
 */
package com.torvivik.taglist

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.bean.Tag
import com.torvivik.image.ImageLoader

class CategoryRightTagHolder(itemview: View) : BaseCategoryRightViewHolder(itemview) {
    private var ivTagIcon: SimpleDraweeView? = itemview.findViewById(R.id.iv_tag_icon)
    private var tvTagName: TextView? = itemview.findViewById(R.id.tv_tagname)
    override fun bindData(data: Tag?, position: Int) {
        ImageLoader.display(ivTagIcon, data?.icon)
        tvTagName?.text = data?.tagName
    }
}
