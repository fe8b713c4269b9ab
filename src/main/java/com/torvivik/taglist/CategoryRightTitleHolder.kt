/*
 * Binds a section title row by showing the tag's name as the heading, hiding the divider view at
 * adapter position 0 and showing it at every later position.
 */
package com.torvivik.taglist

import android.view.View
import android.widget.TextView
import com.torvivik.R
import com.torvivik.bean.Tag

class CategoryRightTitleHolder(itemview:View) : BaseCategoryRightViewHolder(itemview) {

    private var tvCategoryTitle:TextView? = itemview.findViewById<TextView>(R.id.tv_right_title)

    private var line:View? = itemview.findViewById(R.id.divide_rigthtitle)

    override fun bindData(data: Tag?,position: Int) {
        line?.visibility = if(position == 0)View.GONE else View.VISIBLE
        tvCategoryTitle?.text = data?.tagName
    }
}
