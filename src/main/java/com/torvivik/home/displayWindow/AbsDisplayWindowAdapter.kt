/*
 * Base RecyclerView adapter for a horizontal row of item views, where subclasses build each item
 * view and fill it from the list. The adapter sizes each new view through getLayoutParams, by
 * default to a fixed share of screen width. It reports its item count from a list that may be
 * null.
 */
package com.torvivik.home.displayWindow

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.torvivik.util.DisplayUtils

abstract class AbsDisplayWindowAdapter<T,V:View>(
        val items: List<T>?,
        val context: Context
): RecyclerView.Adapter<AbsDisplayWindowAdapter.DisplayWindowViewHolder<V>>(){

    abstract fun newItemView(): V
    abstract fun bindItemView(view: V?, item: T?,pos: Int)
    /**
     * Computed once per adapter; for a 1000 px wide screen, 1000 * 0.29444444 gives 294.44, which
     * is truncated to 294 px.
     */
    private val width = (DisplayUtils.getScreenWidth() * 0.29444444F).toInt()

    fun getWidth() = width
    class DisplayWindowViewHolder<V:View>(private val contentView: V): RecyclerView.ViewHolder(contentView){
        fun getContentView()  = contentView
    }
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DisplayWindowViewHolder<V> {
        val newItemView = newItemView()
        // Every created view gets its size from the open getLayoutParams, so subclasses can
        // override that method to change item width.
        newItemView.layoutParams = getLayoutParams()
        return DisplayWindowViewHolder(newItemView)
    }

    override fun onBindViewHolder(holder: DisplayWindowViewHolder<V>?, position: Int){
        val view = holder?.getContentView()
        bindItemView(view,items?.get(position),position)
    }

    /**
     * A null list yields a count of zero, so no binding happens for it.
     */
    override fun getItemCount() = items?.size ?:0

    open fun getLayoutParams():ViewGroup.LayoutParams{
        return ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
