// Stand-in for SmartRefreshHeader's MaterialProgressDrawable (com.scwang.smartrefresh.header.internal): the spinning
// arc of a material refresh header, trimmed and rotated while pulled, turning on its own while refreshing.
package com.scwang.smartrefresh.header.internal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class MaterialProgressDrawable extends Drawable implements Animatable {

    private final View parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private int[] colors = {0xff000000};
    private float startTrim;
    private float endTrim;
    private float rotation;
    private float arrowScale;
    private boolean showArrow;
    private int sizeDp = 40;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialProgressDrawable(Context context, View parent) {
        this.parent = parent;
        backgroundPaint.setColor(0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2.5f * context.getResources().getDisplayMetrics().density);
        animator.setDuration(1332);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue() / 360f;
            invalidateSelf();
        });
    }

    /** 0 large (56dp), 1 default (40dp). */
    public void updateSizes(int size) {
        sizeDp = size == 0 ? 56 : 40;
        invalidateSelf();
    }

    /** Fills the circle behind the arc. */
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidateSelf();
        }
    }

    public void showArrow(boolean show) {
        showArrow = show;
        invalidateSelf();
    }

    public void setArrowScale(float scale) {
        arrowScale = scale;
        invalidateSelf();
    }

    /** Start and end of the arc, in turns (0..1). */
    public void setStartEndTrim(float start, float end) {
        startTrim = start;
        endTrim = end;
        invalidateSelf();
    }

    /** Rotation of the arc, in turns. */
    public void setProgressRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), getBounds().width() / 2f, backgroundPaint);
        float inset = getBounds().width() / 4f;
        arc.set(getBounds());
        arc.inset(inset, inset);
        // Only the first scheme color is drawn, while the library cycles through all of them.
        paint.setColor(colors[0]);
        // While running, the sweep stays at 270 degrees, while the library's arc grows and shrinks
        // as it spins.
        float sweep = isRunning() ? 270f : (endTrim - startTrim) * 360f;
        // No arrowhead is drawn. With showArrow the arc is only kept at least 360 × 0.05 ×
        // arrowScale degrees long (18 at scale 1), while the library draws a triangle at the arc's
        // end.
        canvas.drawArc(arc, (startTrim + rotation) * 360f - 90f, Math.max(sweep, showArrow ? 360f * arrowScale * 0.05f : 0f), false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (sizeDp * parent.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
