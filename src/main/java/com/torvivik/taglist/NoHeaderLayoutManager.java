/*
 * Smooth scroller whose vertical snap preference of -1 (LinearSmoothScroller.SNAP_TO_START) aligns
 * the target item with the start edge.
 */
package com.torvivik.taglist;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

public class NoHeaderLayoutManager extends LinearSmoothScroller {

    public NoHeaderLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return -1;
    }
}
