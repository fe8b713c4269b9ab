/*
 * Backs a RecyclerViewPlus header/footer adapter with a mutable item list, handing view creation
 * and binding to subclass hooks. Each bind re-registers the row's click and long-click callbacks
 * and may ask the lazy-load listener for the next page as the user nears the end. setList swaps
 * the whole list and refreshes every row. The inflater is created once, on first view creation,
 * before the subclass builds its holder.
 */
package com.torvivik.base.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torvivik.os.ActivityTracker
import com.torvivik.search.ILazyLoadListener
import com.torvivik.view.RecyclerViewPlus

/**
 * Description : 通用的列表adapter，主要提供了通用的注册点击跟懒加载监听
 */
abstract class BaseListAdapter<T> : RecyclerViewPlus.HeaderFooterItemAdapter() {

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemLongClickListener: OnItemLongClickListener? = null
    private var mLazyLoadListener: ILazyLoadListener? = null
    var mDatas = mutableListOf<T>()
    protected var mInflater: LayoutInflater? = null


    /**
     * A null list empties the adapter. Otherwise the old items are replaced by the given ones, and
     * either way the full list is redrawn.
     */
    fun setList(list: List<T>?) {
        if (list == null) {
            mDatas.clear()
            notifyDataSetChanged()
        } else {
            mDatas.clear()
            mDatas.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun addLazyLoadListener(listener: ILazyLoadListener?) {
        this.mLazyLoadListener = listener
    }

    fun addOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener?) {
        this.mOnItemLongClickListener = onItemLongClickListener
    }

    fun addOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = onItemClickListener
    }


    override fun onBindContentViewHolder(
        holder: RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder?,
        position: Int
    ) {
        // Skips binding when the position is past the data, for example position 5 with 5 items.
        if (holder == null || mDatas!!.size <= position) {
            return
        }
        val listener = mLazyLoadListener
        // 滑到倒数第 PRE_LOAD_COUNT 项时预加载下一页；条目不足时在首项触发
        if (listener != null && (position == itemCount - PRE_LOAD_COUNT || itemCount < PRE_LOAD_COUNT && position == 0) && listener.hasMore() && !listener.isLoading) {
            listener.reset2()
        }
        if (holder.itemView != null) {
            // The callbacks are set again on each bind so that the captured position matches the
            // row's current slot. The listener fields are read at click time, so later add calls
            // still take effect.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    mOnItemClickListener?.onItemClick(it, position)
                }
            })
        }
        if (holder.itemView != null) {
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    mOnItemLongClickListener?.onItemLongClick(v, position)
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            })
        }
        bindViewHolder(holder, position)
    }

    protected abstract fun bindViewHolder(
        holder: ContentViewHolder?,
        position: Int
    )

    override fun onCreateContentView(
        parent: ViewGroup?,
        viewType: Int
    ): ContentViewHolder {
        // Created from the parent's context, or from the application when there is no parent, then
        // kept for subclasses.
        if (mInflater == null) {
            mInflater = if (parent != null) {
                LayoutInflater.from(parent.context)
            } else {
                LayoutInflater.from(ActivityTracker.getApplication())
            }
        }

        return createViewHolderByType(parent, viewType)
    }

    protected abstract fun createViewHolderByType(parent: ViewGroup?, viewType: Int): ContentViewHolder

    override fun getContentItemCount(): Int {
        return mDatas.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, position: Int)
    }

    companion object {
        /**
         * How many items from the end the next-page load starts.
         */
        const val PRE_LOAD_COUNT = 3
    }

}
