/*
 * A list item view that takes no space: it starts hidden, and after the base bind each bind gives
 * it zero-size layout params.
 */
package com.torvivik.share.material.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.torvivik.bean.MaterialItem

class MaterialEmptyItemView(context: Context?) : MaterialBaseItemView(context) {


    init {
        visibility = View.GONE
    }

    override fun bindView(pos: Int, item: MaterialItem?) {
        super.bindView(pos, item)
        layoutParams = ViewGroup.LayoutParams(0, 0)

    }
}
