/*
 * Shows a vertical list of categories with exactly one row styled as selected: that row gets a
 * visible mark, selected bold 15dip text and a white background, while the others get a hidden
 * mark and normal 13dip text on a transparent background. setData replaces the list and
 * setSelectedPosition moves the highlight. Tapping a row never changes mSelected itself; it only
 * reports the tap to mItemClickListener.
 */
package com.torvivik.taglist

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvivik.R
import com.torvivik.bean.CategoryModel
import com.torvivik.os.ActivityTracker

class CategoryLeftAdapter : RecyclerView.Adapter<CategoryLeftAdapter.LeftViewHolder>() {
    var mInflater: LayoutInflater? = LayoutInflater.from(ActivityTracker.getApplication())
    /**
     * Index of the highlighted row. It starts at 0, so the first category is highlighted after the
     * first setData. setData does not reset it, so after loading a shorter list it can point past
     * the end, and then no row is highlighted.
     */
    var mSelected: Int = 0
    var  mCategoryList: MutableList<CategoryModel> = ArrayList()

    var mItemClickListener: OnItemClickListener<CategoryModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LeftViewHolder {
        val view = mInflater!!.inflate(R.layout.layout_classify_first_taglist_item, parent, false)
        return LeftViewHolder(view)
    }

    override fun onBindViewHolder(holder: LeftViewHolder?, position: Int) {
        // Positions outside the list are not bound at all, so such a holder keeps whatever it
        // showed before.
        if(mCategoryList.size>position) {
            val category = mCategoryList[position]
            holder?.tvCategoryName?.text = category.tagName
            // Both branches set every styled property, because recycled holders keep the look of
            // the row they last showed.
            if(position == mSelected) {
                holder?.markView?.visibility = View.VISIBLE
                holder?.tvCategoryName?.isSelected = true
                holder?.tvCategoryName?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                holder?.tvCategoryName?.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                holder?.itemView?.setBackgroundResource(R.color.white);
            }else{
                holder?.markView?.visibility = View.GONE
                holder?.tvCategoryName?.isSelected = false
                holder?.tvCategoryName?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                holder?.tvCategoryName?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                holder?.itemView?.setBackgroundResource(R.color.transparent);
            }

            // Only report clicks on a category other than the selected one
            holder?.itemView?.setOnClickListener {
                // position is captured at bind time, but mSelected is read at click time; each
                // selection or data change calls notifyDataSetChanged, which rebinds and refreshes
                // the captured value.
                if (position != mSelected) {
                    mItemClickListener?.onItemClick(category, position)
                }
            }
        }
    }

    fun setData(list: List<CategoryModel>?) {
        // A null list is ignored and the current rows stay; otherwise the elements are copied into
        // the adapter's own list.
        if (list != null) {
            mCategoryList.clear()
            mCategoryList.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<CategoryModel>) {
        mItemClickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        // Same-index calls and indices at or beyond the size are ignored, e.g. with 5 categories
        // setSelectedPosition(5) changes nothing.
        if(position!=mSelected && position < mCategoryList.size) {
            mSelected = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mCategoryList.size
    }

    class LeftViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var markView: ImageView? = itemview.findViewById(R.id.iv_mark)
        var tvCategoryName: TextView? = itemview.findViewById(R.id.tv_category_name)
    }
}
