/*
 * Banner carousel that combines an AutoPlayViewPager with a row of indicator dots. setBanners
 * copies the given list into its own field and creates the page adapter with the given fragment
 * when none exists. It then refreshes pages and dots, and turns dots and auto-play on only when
 * there is more than one banner. Each dot is an ImageView whose selected image is chosen from the
 * pager's current item modulo the banner count. A CBPageChangeListener built over the dots
 * receives page changes. onMeasure makes the layout exactly as tall as the pager child.
 */
package com.torvivik.home.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvivik.R;
import com.torvivik.bean.BaseBanner;
import com.torvivik.home.adapter.CBPageChangeListener;
import com.torvivik.home.adapter.HomeAutoPlayPageAdapter;
import com.torvivik.util.DisplayUtils;
import com.torvivik.view.AutoPlayViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomePlayBanner extends RelativeLayout {

    private boolean autoPlaying;
    private boolean pendingStart = false;
    private boolean autoPlayEnabled = true;
    /**
     * The adapter is handed this list object. Later updates refill it in place and then call
     * updateBannerCount.
     */
    private List<BaseBanner> banners = new ArrayList<>();
    /**
     * A pair of drawable ids: index 0 for unselected dots, index 1 for the selected one.
     */
    private int[] pointImages;
    private ArrayList<ImageView> pointViews = new ArrayList<>();
    private HomeAutoPlayPageAdapter adapter;
    private ViewGroup pointContainer;
    private AutoPlayViewPager viewPager;

    public enum Alignment {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private CBPageChangeListener pageChangeListener;

    public HomePlayBanner(Context context) {
        super(context);
        initView(context);
    }

    public HomePlayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View gView = LayoutInflater.from(context).inflate(R.layout.home_play_viewpager, this, true);
        viewPager = (AutoPlayViewPager) gView.findViewById(R.id.cbLoopViewPager);
        pointContainer = (ViewGroup) gView.findViewById(R.id.loPageTurningPoint);
    }

    public void setBanners(Fragment fragment, List<BaseBanner> banners) {
        if (banners == null) {
            return;
        }

        // First non-empty set: creates the adapter if needed and moves the pager far into its item
        // range. An incoming empty list keeps this branch for the next call as well.
        if (this.banners.isEmpty()) {
            this.banners.addAll(banners);
            if (adapter == null) {
                adapter = new HomeAutoPlayPageAdapter(fragment);
                viewPager.setAdapter(adapter);
            }
            adapter.setBanners(this.banners);

            refresh();
            if (this.banners.size() > 1) {
                setPointsVisible(true);
                // Starts at count × 10000, for example 30000 for 3 banners. Since 30000 % 3 = 0,
                // the first banner and its dot are the ones selected.
                viewPager.setCurrentItem(banners.size() * 10000);
                startAutoPlay();
            } else {
                setPointsVisible(false);
                stopAutoPlay();
            }
        } else {
            // Later sets refill the list in place and keep the pager's current item. The adapter
            // hears about the new size through updateBannerCount before refresh rebuilds the dots.
            this.banners.clear();
            this.banners.addAll(banners);
            if (adapter != null) {
                adapter.updateBannerCount();
                refresh();
            }

            if (this.banners.size() > 1) {
                setPointsVisible(true);
                startAutoPlay();
            } else {
                setPointsVisible(false);
                stopAutoPlay();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with an unspecified height so that it reports its natural height.
        // The pager's height becomes this layout's exact height, and with no pager child it is 0.
        int height = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (child instanceof AutoPlayViewPager) {
                height = child.getMeasuredHeight();
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (pointImages != null) {
            setPointImages(pointImages);
        }
    }

    public HomePlayBanner setPointsVisible(boolean visible) {
        pointContainer.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public HomePlayBanner setPointImages(int[] pointImages) {
        // Rebuilds the dots from scratch, one per banner, selecting the one at currentItem % size.
        // For example, current item 30001 with 3 banners selects dot 1. With no banners the loop
        // does not run, so the modulo never divides by zero.
        pointContainer.removeAllViews();
        pointViews.clear();
        this.pointImages = pointImages;
        if (banners == null) {
            return this;
        }
        for (int count = 0; count < banners.size(); count++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(DisplayUtils.dipToPx(2.5f), 0, DisplayUtils.dipToPx(2.5f), 0);

            if (viewPager.getCurrentItem() % banners.size() == count) {
                pointView.setImageResource(pointImages[1]);
            } else {
                pointView.setImageResource(pointImages[0]);
            }
            pointViews.add(pointView);
            pointContainer.addView(pointView);
        }
        // The listener gets the freshly built dot views and the same image pair.
        pageChangeListener = new CBPageChangeListener(pointViews, pointImages);
        viewPager.addOnPageChangeListener(pageChangeListener);

        return this;
    }

    public HomePlayBanner addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        }
        return this;
    }

    public HomePlayBanner setPointAlignment(Alignment alignment) {
        // Each call sets exactly one of the three horizontal rules and passes 0 to remove the
        // other two, so switching alignment leaves no old rule behind.
        LayoutParams layoutParams = (LayoutParams) pointContainer.getLayoutParams();
        layoutParams.addRule(ALIGN_PARENT_LEFT, alignment == Alignment.ALIGN_PARENT_LEFT ? TRUE : 0);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, alignment == Alignment.ALIGN_PARENT_RIGHT ? TRUE : 0);
        layoutParams.addRule(CENTER_HORIZONTAL, alignment == Alignment.CENTER_HORIZONTAL ? TRUE : 0);
        pointContainer.setLayoutParams(layoutParams);
        return this;
    }

    public HomePlayBanner startAutoPlay() {
        viewPager.startAutoPlay();

        return this;
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        viewPager.stopAutoPlay();
    }
}
