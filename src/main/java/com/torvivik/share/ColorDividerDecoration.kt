/*
 * With showBanner, row 0 gets no band and row 1 does. Without it, every row with a position gets
 * one.
 */
package com.torvivik.share

/**
 * The hot goods list's divider: like DividerItemDecoration, but none under the guide banner when it
 * shows (the first row).
 */
class ColorDividerDecoration(color: Int, private val showBanner: Boolean) : DividerItemDecoration(color) {
    override fun hasDivider(position: Int): Boolean = position >= 0 && !(showBanner && position == 0)
}
