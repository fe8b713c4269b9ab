/*
 * A TextView whose background setBackGroundColor replaces, on each call, with a new rounded
 * GradientDrawable of one solid colour.
 */
package com.zensanor.permissionlibrary.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Small text label drawn on a rounded background of one colour.
 */
public class LabelTextView extends TextView {

    public LabelTextView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor passes null attributes here, so both constructors share this
     * setup.
     */
    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundColor(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is 8 dp converted with the screen density, e.g. 16 px at density 2.
        drawable.setCornerRadius(getResources().getDisplayMetrics().density * 8);
        // setBackgroundDrawable is the older name for setBackground, and each call discards the
        // previous drawable.
        setBackgroundDrawable(drawable);
    }
}
