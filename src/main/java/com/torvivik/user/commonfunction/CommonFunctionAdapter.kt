/*
 * Shows a fixed list of function items as content rows inside a RecyclerViewPlus adapter that also
 * supports headers and footers. The constructor copies the items once through refreshData. The
 * layout inflater is created the first time a content view is needed. Binding stores each item's
 * id as the row view's tag, and a click handler added at creation reads that tag back and passes
 * it to whatever listener is set at the time of the click.
 */
package com.torvivik.user.commonfunction

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.bean.CommomFunctionItem
import com.torvivik.os.ActivityTracker
import com.torvivik.user.OnCommonFunctionItemClickListener
import com.torvivik.user.holder.CommonFunctionViewHolder
import com.torvivik.view.RecyclerViewPlus

class CommonFunctionAdapter(items: List<CommomFunctionItem>? = null) : RecyclerViewPlus.HeaderFooterItemAdapter() {
    
    private val list = mutableListOf<CommomFunctionItem>()
    private var inflater: LayoutInflater? = null
    
    private var listener: OnCommonFunctionItemClickListener? = null
    
    fun setOnItemClcklistener(listener: OnCommonFunctionItemClickListener?) {
        this.listener = listener
    }
    
    init {
        refreshData(items)
    }
    
    /**
     * A null argument leaves the current contents as they are. Any other list replaces them, so an
     * empty list clears the rows.
     */
    private fun refreshData(items: List<CommomFunctionItem>?) {
        if (items != null) {
            list.clear()
            list.addAll(0, items)
        }
    }
    
    override fun getContentItemCount(): Int {
        return list.size
    }
    
    override fun onCreateContentView(parent: ViewGroup?, viewType: Int): RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder {
        if (inflater == null) {
            // With no parent, the application context is used to build the inflater.
            val context = parent?.context ?: ActivityTracker.getApplication()
            inflater = LayoutInflater.from(context)
        }
        
        val view = inflater?.inflate(R.layout.layout_user_common_function_item, parent, false)
        // The handler reads the tag instead of holding a position, so one handler serves any item
        // a recycled view is later bound to. Only Int tags are reported.
        view?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val tag = v.tag
                if (tag is Int) {
                    listener?.onCommonFunctionItemClick(tag)
                }
            }
        })
        return CommonFunctionViewHolder(view)
    }
    
    override fun onBindContentViewHolder(holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?, position: Int) {
        // The position is the index among content rows, so it indexes the list directly.
        if (position >= 0 && position < list.size && list.size > 0) {
            val commonFunctionViewHolder = holder as? CommonFunctionViewHolder
            commonFunctionViewHolder?.let {
                val id = list[position].id
                // An id of -1 leaves the view's tag as it was.
                if (id != -1) {
                    it.itemView?.tag = id
                }
                // A zero icon or title resource is skipped, and the view keeps whatever it showed
                // before.
                if (list[position].iconResId != 0) {
                    it.getIconView()?.setImageResource(list[position].iconResId)
                }
                if (list[position].titleResId != 0) {
                    it.getTitleView()?.setText(list[position].titleResId)
                }
                val describe = list[position].describe
                // A null description leaves the view untouched. An empty one hides it, and
                // non-empty text is shown and made visible.
                if (describe != null) {
                    if (!TextUtils.isEmpty(describe)) {
                        it.getDescribeView()?.text = describe
                        it.getDescribeView()?.visibility = View.VISIBLE
                    } else {
                        it.getDescribeView()?.visibility = View.GONE
                    }
                }
            }
        }
    }
    
}
