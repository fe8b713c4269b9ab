/*
 * Gives horizontal list items a 7dp gap on their left and a 14dp margin at both ends of the list.
 * It needs the RecyclerView to use a LinearLayoutManager and to have an adapter.
 */
package com.torvivik.detail;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvivik.util.DisplayUtils;

/**
 * 水平左右有间隙
 */

public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((LinearLayoutManager) parent.getLayoutManager()).getPosition(view);
        int count = parent.getAdapter().getItemCount();
        // With a single item, position 0 is also the last one, so only the 14dp left margin is
        // applied.
        if (position == 0) {
            outRect.set(DisplayUtils.dipToPx(14.0F), 0, 0, 0);
        } else if (position == count - 1) {
            outRect.set(DisplayUtils.dipToPx(7.0F), 0, DisplayUtils.dipToPx(14.0F), 0);
        } else {
            outRect.set(DisplayUtils.dipToPx(7.0F), 0, 0, 0);
        }
    }
}
