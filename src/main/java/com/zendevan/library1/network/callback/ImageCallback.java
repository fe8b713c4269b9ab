/*
 * Decodes a captcha image on the network thread and hands the bitmap to the main thread for the
 * ImageView that UserCenterRequest set. The reply's Set-Cookie header is returned as the parsed
 * result that onResponse receives.
 */
package com.zendevan.library1.network.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zendevan.library1.network.OKHttpClientManager;

import java.io.IOException;

import okhttp3.Response;

/**
 * Loads a captcha image into the ImageView the request names; onResponse gives the session cookie
 * the image belongs to.
 */
public class ImageCallback extends ResultCallback<String> {
    private ImageView imageView;

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        // A non-2xx status throws before any decoding, and UserCenterRequest turns that into
        // onError.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        // Copied to a final local because the Runnable runs later on the main thread, which is
        // where setImageBitmap has to run.
        final ImageView view = imageView;
        if (view != null) {
            OKHttpClientManager.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
        // One Set-Cookie header value, or null when there is none; unlike
        // Response2345Callback.parse, it is returned unsplit with its attributes.
        return response.header("Set-Cookie");
    }
}
