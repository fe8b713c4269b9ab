/*
 * ViewPager that moves to the next page on a timer, wraps from the last page to the first, sizes
 * its height to its tallest measured child, and uses a scroller with a fixed duration. Auto play
 * works by posting a Runnable on the view. Each tick moves one page and posts the Runnable again.
 * A page-state listener stops the timer while the user drags and restarts it when scrolling goes
 * idle. The Runnable holds the pager through a WeakReference, so a queued post does not keep the
 * pager reachable.
 */
package com.torvivik.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoPlayViewPager extends SafeViewPager {
    private static final int DEFAULT_INTERVAL = 4000;
    /**
     * Pages one or more positions away from the centre are drawn at 86% of full size by
     * ScalePageTransformer.
     */
    private static final float MIN_SCALE = (float) 0.86;
    private static final float PIVOT_RATIO = (float) 0.5;
    private static final int SCROLL_DURATION = 400;
    /**
     * Keeps two pages attached on each side, and those attached children are what onMeasure
     * measures.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;
    private static final float MAX_DRAG_DISTANCE = (float) 8.0;

    private long interval = DEFAULT_INTERVAL;
    private Runnable autoPlayRunnable = new AutoPlayRunnable(this);

    public AutoPlayViewPager(Context context) {
        this(context, null);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void init() {
        setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        replaceScroller(this);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING is ignored. After an automatic move settles, IDLE calls startAutoPlay
                // again, which resets the countdown from the end of the scroll.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startAutoPlay();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoPlay();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets the real width spec but an unspecified height, so it reports its
            // natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childHeight = child.getMeasuredHeight();
            if (childHeight > maxHeight) {
                maxHeight = childHeight;
            }
        }
        // Forces an exact height equal to the tallest child; for example, children of 200 and 240
        // px give 240. With no children the height is 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInterval(long milliseconds) {
        this.interval = milliseconds;
    }

    public void startAutoPlay() {
        // Removing first means repeated calls never queue a second tick.
        stopAutoPlay();
        postDelayed(autoPlayRunnable, interval);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayRunnable);
    }

    private synchronized void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            int current = getCurrentItem();
            current++;
            // Wraps around: with 3 pages, current 2 becomes 3 and then 0. With 0 pages this gives
            // 0 as well.
            if (current >= adapter.getCount()) {
                current = 0;
            }
            setCurrentItem(current, true);
        }
        // Reschedules even without an adapter, so the timer keeps ticking until stopAutoPlay is
        // called.
        startAutoPlay();
    }

    private void replaceScroller(ViewPager viewPager) {
        if (viewPager != null) {
            try {
                // Swaps ViewPager's private mScroller by reflection. If that fails, the error is
                // printed and the default scroller stays in place.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                FixedDurationScroller newScroller = new FixedDurationScroller(viewPager.getContext());
                scrollerField.set(viewPager, newScroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class AutoPlayRunnable implements Runnable {
        private WeakReference<AutoPlayViewPager> pagerRef;

        private AutoPlayRunnable(AutoPlayViewPager viewPager) {
            pagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void run() {
            if (pagerRef != null) {
                AutoPlayViewPager viewPager = pagerRef.get();
                if (viewPager != null) {
                    viewPager.scrollToNext();
                }
            }
        }
    }

    @TargetApi(11)
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            view.setPivotY(view.getHeight() / 2.0f);

            if (position < -1) {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
                view.setPivotX(pageWidth);
            } else if (position <= 1) { // [-1,1]
                // Scale falls linearly from 1 at position 0 to MIN_SCALE at plus or minus 1; for
                // example, position 0.5 gives 0.86 + 0.14 * 0.5 = 0.93.
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // Pivot X is the right edge at -1, the centre at 0 and the left edge at 1, which
                // matches the outer branches, so there is no jump at the boundaries.
                view.setPivotX(pageWidth * ((1 - position) * PIVOT_RATIO));
            } else {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
                view.setPivotX(0);
            }
        }
    }

    private class FixedDurationScroller extends Scroller {

        private FixedDurationScroller(Context context) {
            super(context, new AccelerateDecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored; every scroll, including settling after a drag,
            // takes 400 ms with an accelerate-decelerate curve.
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }
    }
}
