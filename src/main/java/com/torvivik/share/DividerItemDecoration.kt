/*
 * Reserves an 8dp gap below each row that hasDivider accepts and paints that gap in the given
 * colour. Subclasses change only hasDivider.
 */
package com.torvivik.share

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvivik.util.DisplayUtils

/**
 * A band of the given colour under every row of a vertical list.
 */
open class DividerItemDecoration(color: Int) : RecyclerView.ItemDecoration() {
    private val mPaint = Paint().apply { this.color = color }
    private val mHeight = DisplayUtils.dipToPx(8f)

    /** Whether the row at this adapter position gets a band under it. */
    protected open fun hasDivider(position: Int): Boolean = position >= 0

    /**
     * A row whose view has no adapter position, such as one being removed, gets -1 and so no gap.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(parent.getChildAdapterPosition(view))) mHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Uses the same test as getItemOffsets, so the band fills exactly the gap reserved
            // there: from the child's bottom edge down mHeight pixels, across the padded width.
            if (hasDivider(parent.getChildAdapterPosition(child))) {
                c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                        (parent.width - parent.paddingRight).toFloat(), (child.bottom + mHeight).toFloat(), mPaint)
            }
        }
    }
}
