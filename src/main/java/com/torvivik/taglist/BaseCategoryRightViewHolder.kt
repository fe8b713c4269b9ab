/*
 * CategoryRightAdapter picks a title or tag subclass by view type and calls bindData with each
 * row's tag and position.
 */
package com.torvivik.taglist

import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvivik.bean.Tag

/**
 * A row of the right category grid: a category title or a second-level tag.
 */
abstract class BaseCategoryRightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindData(data: Tag?, position: Int)
}
