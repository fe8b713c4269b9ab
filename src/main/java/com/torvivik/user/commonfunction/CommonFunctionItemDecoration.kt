/*
 * Adds top spacing between grid rows. Every item after the first row gets `padding` pixels above
 * it, and the first row gets none. Subclasses can override showPadding to change which items are
 * spaced.
 */
package com.torvivik.user.commonfunction

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvivik.util.DisplayUtils

open class CommonFunctionItemDecoration(private val spanCount: Int = 4, private val padding: Int = DisplayUtils.dipToPx(25f)) : RecyclerView.ItemDecoration() {
    
    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        // A null parent counts as position 0, so no padding is added.
        val pos = parent?.getChildAdapterPosition(view) ?: 0
        if (showPadding(pos, spanCount)) {
            outRect?.set(0, padding, 0, 0)
        } else {
            outRect?.set(0, 0, 0, 0)
        }
    }
    
    open fun showPadding(position: Int, spanCount: Int): Boolean {
        // With spanCount 4, positions 0–3 give 0 and get no padding, while position 4 gives 1 and
        // is padded.
        return position / spanCount > 0
    }
    
}
