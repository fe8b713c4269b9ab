/*
 * A SubsamplingScaleImageView subclass that adds no behaviour; both constructors only pass their
 * arguments to the parent.
 */
package com.torvivik.view;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * The large picture viewer's image: a tiled, zoomable image view.
 */
public class LargeImageView extends SubsamplingScaleImageView {

    public LargeImageView(Context context) {
        super(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        // This two-argument constructor is the one used when the view is inflated from a layout.
        super(context, attrs);
    }
}
