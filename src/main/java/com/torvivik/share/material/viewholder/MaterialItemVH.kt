/*
 * A view holder that passes a bind of position and material item to its item view, and does
 * nothing when that view is null.
 */
package com.torvivik.share.material.viewholder

import com.torvivik.bean.MaterialItem
import com.torvivik.share.material.ui.MaterialBaseItemView
import com.torvivik.view.RecyclerViewPlus

open class MaterialItemVH(val view: MaterialBaseItemView?)
    : RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder(view) {

    fun bindView(pos: Int, item: MaterialItem?) {
        view?.bindView(pos, item)
    }
}
