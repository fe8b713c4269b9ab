/*
 * Activity-aware dialog whose layout params use a fixed 300dp width, converted through
 * DisplayUtils, instead of a screen-relative width; height still wraps content.
 */
package com.torvivik.view;

import android.content.Context;
import android.view.ViewGroup;

import com.torvivik.util.DisplayUtils;

public class FixedWidthDialog extends ActivityDialog {
    public FixedWidthDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected ViewGroup.LayoutParams createDialogLayoutParams() {
        int screenWidth = DisplayUtils.dipToPx(getContext(), 300.0f);
        return new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
