// Stand-in for SmartRefreshHeader's CircleImageView (com.scwang.smartrefresh.header.material): an image on a filled circle.
package com.scwang.smartrefresh.header.material;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

/**
 * Draws no shadow, unlike the library's circle, which casts one.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, int color) {
        super(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
    }
}
