/*
 * Keeps its own flat list of TagItem rows, replaced as a whole by setData, and maps each row to
 * one of two view types and holders. Only tag rows get a click handler. The handler looks up the
 * listener at click time, so the listener can be set after the data.
 */
package com.torvivik.taglist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.bean.Tag
import com.torvivik.taglist.model.TagItem

/**
 * The right grid of the category page: each category's title followed by its tags; a tag click
 * goes to the listener.
 */
class CategoryRightAdapter : RecyclerView.Adapter<BaseCategoryRightViewHolder>() {
    private val mItems: MutableList<TagItem> = ArrayList()
    private var mItemClickListener: OnItemClickListener<Tag>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<Tag>?) {
        mItemClickListener = listener
    }

    /**
     * Copies the entries, so later changes to the caller's list show only after another setData. A
     * null list just empties the grid.
     */
    fun setData(list: List<TagItem>?) {
        mItems.clear()
        if (list != null) {
            mItems.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * TYPE_TITLE (0) for a category title, TYPE_TAG for a tag.
     */
    fun getItemType(position: Int): Int = if (mItems[position].isCategory) TYPE_TITLE else TYPE_TAG

    /**
     * Example: rows category, tag, tag give types 0, 1, 1.
     */
    override fun getItemViewType(position: Int): Int = getItemType(position)

    override fun getItemCount(): Int = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCategoryRightViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_TITLE) {
            CategoryRightTitleHolder(inflater.inflate(R.layout.layout_classify_right_title_item, parent, false))
        } else {
            CategoryRightTagHolder(inflater.inflate(R.layout.layout_classify_right_tag_item, parent, false))
        }
    }

    /**
     * Title holders are created only for title rows, so they never carry a click handler left from
     * a tag binding.
     */
    override fun onBindViewHolder(holder: BaseCategoryRightViewHolder, position: Int) {
        val item = mItems[position]
        holder.bindData(item.tag, position)
        if (!item.isCategory) {
            holder.itemView.setOnClickListener { mItemClickListener?.onItemClick(item.tag, position) }
        }
    }

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TAG = 1
    }
}
