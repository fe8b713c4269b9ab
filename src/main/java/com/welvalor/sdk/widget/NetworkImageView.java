/*
 * An ImageView that loads a URL through ImageLoader and toggles optional loading and error views
 * to match the outcome. setStatusViews should come before setImageUrl, which resets those views
 * and then starts loadImage. Success hides both views, while failure shows the error view and the
 * error drawable. An empty URL shows the error view and the default drawable, or no bitmap at all.
 */
package com.welvalor.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welvalor.sdk.util.ImageLoader;

/**
 * Support to display images loaded from network
 */
@SuppressLint("AppCompatCustomView")
public class NetworkImageView extends ImageView {

    /**
     * Default image resource id
     */
    private int defaultImageResId;

    /**
     * Image resource id to display when image loading fails
     */
    private int errorImageResId;

    /**
     * Image URL
     */
    private String imageUrl;

    /**
     * Optional status views supplied by the caller; either may be null, and every update checks
     * for that.
     */
    private View errorView;
    private View loadingView;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Get image URL
     *
     * @return Image URL
     */
    public String getImageURL() {
        return imageUrl;
    }

    /**
     * Set default image resource id
     *
     * @param resId Resource id
     */
    public void setDefaultImageResId(int resId) {
        this.defaultImageResId = resId;
    }

    /**
     * Set image resource id to display when image loading fails
     *
     * @param resId Resource id
     */
    public void setErrorImageResId(int resId) {
        this.errorImageResId = resId;
    }

    /**
     * Set image URL and load image from network
     *
     * @param url Image URL
     */
    public void setImageUrl(String url) {
        // The error view is hidden and the loading view shown before the load starts, so an
        // earlier failure doesn't linger.
        imageUrl = url;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadImage(false);
    }

    public void setStatusViews(View loadingView, View errorView) {
        this.loadingView = loadingView;
        this.errorView = errorView;
    }

    @SuppressLint("CheckResult")
    void loadImage(boolean isInLayout) {
        // An empty or null URL skips the loader entirely.
        if (TextUtils.isEmpty(imageUrl)) {
            showDefaultImage();
        } else {
            // Trigger image load
            ImageLoader.load(getContext(), imageUrl, null, this, new ImageLoader.ImageLoadListener() {
                @Override
                public void onSuccess() {
                    // Success
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorView != null) {
                                errorView.setVisibility(View.GONE);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Failure
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Display error image
                    if (errorImageResId != 0) {
                        setImageResource(errorImageResId);
                    }
                }
            });
        }
    }

    /**
     * Display default image
     */
    private void showDefaultImage() {
        // An empty URL counts as an error for the status views. The drawable falls back to
        // defaultImageResId, or is cleared when that is 0.
        post(new Runnable() {
            @Override
            public void run() {
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }
}
