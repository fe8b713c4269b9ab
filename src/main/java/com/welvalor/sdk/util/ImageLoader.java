/*
 * Wraps Glide to load a path string into an ImageView, optionally applying RequestOptions. The
 * listener overload forwards Glide's ready and failed callbacks to an ImageLoadListener, and also
 * reports failure for invalid arguments or an exception thrown while building the request. The
 * plain overload only logs such exceptions.
 */
package com.welvalor.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    public static void load(Context context, String path, RequestOptions options, ImageView iv,
                            ImageLoadListener listener)

    {
        if (context != null && !TextUtils.isEmpty(path) && iv != null) {
            try {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                        .load(path);
                if (options != null) {
                    drawableRequestBuilder = drawableRequestBuilder.apply(options);
                }
                // Both callbacks return false, so Glide still goes on to set the resource or error
                // placeholder on the ImageView; the listener only observes.
                drawableRequestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return false;
                    }
                }).into(iv);
            } catch (Throwable e) {
                if (listener != null) {
                    listener.onFailure();
                }
                e.printStackTrace();
            }
        } else {
            // A null context or view, or an empty path, fails at once without starting a Glide
            // request.
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * The same request without callbacks; invalid arguments are silently ignored.
     */
    public static void load(Context context, String path, RequestOptions options, ImageView iv) {
        if (context != null && !TextUtils.isEmpty(path) && iv != null) {
            try {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                        .load(path);
                (options != null ? drawableRequestBuilder.apply(options) : drawableRequestBuilder)
                        .into(iv);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Neither callback carries details: the loaded Drawable and the GlideException are not passed
     * on.
     */
    public interface ImageLoadListener {
        void onSuccess();

        void onFailure();
    }
}
