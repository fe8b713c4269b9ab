/*
 * initViews builds the spinner, and without it startAnimation shows only the empty frame.
 * stopAnimation hides both the spinner and the frame. release drops the spinner, so a later
 * initViews builds a new one.
 */
package com.torvivik.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The page's loading view: a spinner over the content, shown while startAnimation runs and gone
 * after stopAnimation.
 */
public class LoadingAnimation extends FrameLayout {

    private ProgressBar progressBar;

    public LoadingAnimation(Context context) {
        super(context);
    }

    public LoadingAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        // Calling it again adds no second spinner.
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Without initViews, only this frame becomes visible.
     */
    public void startAnimation() {
        setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopAnimation() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
    }

    public void release() {
        removeAllViews();
        progressBar = null;
    }
}
