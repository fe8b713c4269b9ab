/*
 * A horizontal LinearLayout that builds one equal-width TextView tab per page of a ViewPager when
 * setViewPager is called. Tapping a tab sets the pager's current item. A page-change listener
 * added to the pager recolours the tabs and forwards every event to the optional delegate. The
 * selected tab uses AppConfig's button colour and the other tabs use the normal text colour.
 */
package com.zendevan.commonview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.AppConfig;

/** A row of tabs, one per page title of a ViewPager: a tap opens the page, the open page's tab is marked. */
public class PagerSlidingTabStripNative extends LinearLayout {
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;

    public PagerSlidingTabStripNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears the old tabs so the strip is rebuilt from the adapter. The pager must already
        // have an adapter, because getAdapter() is read on every loop pass.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width evenly, so three tabs each get a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Marks the current page straight away, because onPageSelected only fires when the page
        // later changes.
        mark(pager.getCurrentItem());
    }

    /** The listener that hears the pager's page changes through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Can be set before or after setViewPager, because the forwarding listener reads this
        // field on every event.
        delegate = listener;
    }

    private void mark(int selected) {
        // Casts every child to TextView, so the strip must contain only the tabs that setViewPager
        // added.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected
                    ? AppConfig.getInstance().getButtonNormalColor() : AppConfig.getInstance().getTextNormalColor());
        }
    }
}
