/*
 * Arranges children in a grid with a fixed number of equal-width columns, filling rows left to
 * right. onMeasure takes the full width from the parent spec and adds up one height per row.
 * onLayout then splits the given width by columns and places each visible child in its slot, going
 * back to the left edge after the last column. Both passes use columns as a divisor or modulus, so
 * it must be positive; only the four-argument constructor sets it, and the others leave it at 0.
 */
package com.torvivik.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ColumnLayout extends ViewGroup {

    private int columns;

    public ColumnLayout(@NonNull Context context) {
        this(context, null);
    }

    public ColumnLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColumnLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int columns) {
        super(context, attrs, defStyleAttr);
        this.columns = columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        int layoutHeight = 0;

        int count = getChildCount();


        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // Example with columns 3 and five children: indices 0 and 3 start rows, so the height
            // is those two children's heights, margins included, added together.
            int childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            // 每行只累加第一个子View的高度
            layoutHeight += (i % columns == 0) ? childHeight : 0;

        }

        setMeasuredDimension(layoutWidth, layoutHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example: a 1080-pixel-wide layout with 3 columns gives each child 360 pixels; integer
        // division drops any remainder.
        int eachChildWidth = (r - l) / columns;
        int layoutLeft = 0;
        int layoutTop = 0;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == View.GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();

            int childLeft = layoutLeft + lp.leftMargin;
            int childRight = eachChildWidth;

            int childTop = layoutTop + lp.topMargin;
            int childBottom = v.getMeasuredHeight();

            v.layout(childLeft, childTop, childLeft + childRight, childTop + childBottom);

            // Row breaks follow i, which also counts the GONE children skipped above.
            if (i % columns == columns - 1) {
                layoutLeft = 0;
                layoutTop += lp.topMargin + v.getMeasuredHeight() + lp.bottomMargin;
                continue;
            }

            layoutLeft += eachChildWidth + lp.leftMargin + lp.rightMargin;
        }

    }

    /**
     * These factories give children MarginLayoutParams, which the casts in both passes expect.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
