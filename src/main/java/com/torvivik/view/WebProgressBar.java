/*
 * Shows loading progress as an image stretched across a fraction of the view's width. setProgress
 * clamps the value to the range 0 to maxProgress and resizes the image once a width is known.
 * onLayout records the width and applies the current progress, so progress set before the first
 * layout appears then.
 */
package com.torvivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvivik.R;

/**
 * 网络进度条
 */
public class WebProgressBar extends RelativeLayout {

    /**
     * Kept between 0 and maxProgress by clamp.
     */
    private float progress = 0;
    private float maxProgress = 100;
    private ImageView progressImage;
    private int imageWidth;

    public WebProgressBar(Context context) {
        super(context);
        init();
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private float clamp(float progress) {
        // With a maximum of 100, -5 becomes 0 and 130 becomes 100.
        return Math.min(Math.max(progress, 0), maxProgress);
    }

    private void init() {
        progressImage = new ImageView(getContext());
        // FIT_XY lets the drawable stretch to whatever width the progress sets.
        progressImage.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(progressImage, params);

        progressImage.setImageResource(R.drawable.browser_bg_progress);
    }

    private void updateProgressWidth() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
        // The width is the progress fraction of the view width, truncated; progress 25 of 100 on a
        // 400 px view gives 100 px.
        int width = (int) (progress / maxProgress * imageWidth);
        // Only a new width is laid out again: onLayout calls this, and an unchanged request would lay out forever.
        if (layoutParams.width != width) {
            layoutParams.width = width;
            progressImage.setLayoutParams(layoutParams);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        // Before the first layout imageWidth is 0, so onLayout applies the width later.
        if (imageWidth > 0)
            updateProgressWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The image starts with MATCH_PARENT width, so the first layout always replaces it with
        // the progress width.
        imageWidth = getWidth();
        updateProgressWidth();
    }
    
}
