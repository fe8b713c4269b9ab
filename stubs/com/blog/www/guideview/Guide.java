// Stand-in for the GuideView overlay library (package com.blog.www.guideview), which no registry serves:
// a dimmed mask over the activity's window with a hole at the target and the components placed beside it.
package com.blog.www.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder config;
    private boolean checkLocInWindow = true;
    private Mask mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /** Whether the target's place is read in window coordinates (else on the screen). */
    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mask != null || activity == null || activity.isFinishing()) {
            return;
        }
        View target = config.targetView != null ? config.targetView : activity.findViewById(config.targetViewId);
        float density = activity.getResources().getDisplayMetrics().density;
        Rect hole = new Rect();
        if (target != null) {
            int[] loc = new int[2];
            if (checkLocInWindow) {
                target.getLocationInWindow(loc);
            } else {
                target.getLocationOnScreen(loc);
            }
            hole.set(loc[0] - dp(config.paddingLeft, density), loc[1] - dp(config.paddingTop, density),
                    loc[0] + target.getWidth() + dp(config.paddingRight, density),
                    loc[1] + target.getHeight() + dp(config.paddingBottom, density));
        }
        mask = new Mask(activity, hole, dp(config.corner, density));
        for (Component component : config.components) {
            View view = component.getView(activity.getLayoutInflater());
            if (view != null) {
                mask.addView(view, place(view, component, hole, density));
            }
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mask,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        if (mask.getParent() instanceof ViewGroup) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        mask = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    private static int dp(int value, float density) {
        return Math.round(value * density);
    }

    private static FrameLayout.LayoutParams place(View view, Component c, Rect hole, float density) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int x;
        int y;
        boolean horizontal = c.getAnchor() == Component.ANCHOR_LEFT || c.getAnchor() == Component.ANCHOR_RIGHT;
        if (horizontal) {
            x = c.getAnchor() == Component.ANCHOR_LEFT ? hole.left - w : hole.right;
            y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
        } else {
            x = fit(c.getFitPosition(), hole.left, hole.right, w);
            y = c.getAnchor() == Component.ANCHOR_TOP ? hole.top - h
                    : c.getAnchor() == Component.ANCHOR_BOTTOM ? hole.bottom : hole.top;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x + dp(c.getXOffset(), density);
        lp.topMargin = y + dp(c.getYOffset(), density);
        return lp;
    }

    private static int fit(int fit, int start, int end, int size) {
        if (fit == Component.FIT_END) {
            return end - size;
        }
        return fit == Component.FIT_CENTER ? (start + end - size) / 2 : start;
    }

    private final class Mask extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole;
        private final float corner;

        Mask(Context context, Rect hole, float corner) {
            super(context);
            this.hole = new RectF(hole);
            this.corner = corner;
            // An alpha outside 0 to 255 is clamped here, while the library's builder rejects such
            // a value by throwing its BuildException.
            paint.setColor(Color.argb(Math.max(0, Math.min(255, config.alpha)), 0, 0, 0));
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!hole.isEmpty()) {
                path.addRoundRect(hole, corner, corner, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && config.autoDismiss) {
                dismiss();
            }
            return !config.outsideTouchable;
        }
    }
}
