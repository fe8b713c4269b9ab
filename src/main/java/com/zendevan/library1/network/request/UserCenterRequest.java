/*
 * Builds one OkHttp request from a URL, an optional Cookie header and optional form parameters,
 * then enqueues it on the shared client. The callback's hooks run in a fixed order.
 * onBeforeRequest runs on the calling thread and parseNetworkResponse on OkHttp's thread. Then
 * exactly one of onResponse, onResultFailed or onError runs, followed by onAfterRequest, both
 * posted to the main-thread handler. The image constructor also sets a placeholder and gives the
 * ImageView to an ImageCallback, which fills it when the bytes arrive.
 */
package com.zendevan.library1.network.request;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.callback.ImageCallback;
import com.zendevan.library1.network.callback.ResultCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One call to the user centre: a POST of form parameters (a GET when there are none), with the
 * given cookie as the Cookie header. A captcha request also names the ImageView to fill.
 */
public class UserCenterRequest {
    private final String url;
    private final String cookie;
    private final Map<String, String> params;
    private ImageView imageView;
    private int placeholder;
    /**
     * Null unless setRequestTag is called, and cancelTag can only match a non-null tag.
     */
    private String tag;

    public UserCenterRequest(String url, String cookie, Map<String, String> params) {
        this.url = url;
        this.cookie = cookie;
        this.params = params;
    }

    /**
     * params stays null, so execute sends this as a GET.
     */
    public UserCenterRequest(String url, String cookie, ImageView imageView, int placeholder) {
        this(url, cookie, null);
        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    /** The tag the manager's cancelRequest cancels this request by. */
    public void setRequestTag(String tag) {
        this.tag = tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final ResultCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        // A null or empty cookie sends no Cookie header.
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        // Any non-null map, even an empty one, makes the request a POST. Entries with null values
        // are skipped, so {a=1, b=null} posts only a=1.
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            builder.post(form.build());
        }
        Request request = builder.build();
        // This touches the view on the caller's thread, so execute belongs on the main thread when
        // an ImageView is given. The placeholder shows until the image callback replaces it; a
        // callback of any other type never gets the view.
        if (imageView != null) {
            imageView.setImageResource(placeholder);
            if (callback instanceof ImageCallback) {
                ((ImageCallback) callback).setImageView(imageView);
            }
        }
        callback.onBeforeRequest(request);
        final OKHttpClientManager manager = OKHttpClientManager.getInstance();
        // Enqueued asynchronously, so execute returns at once and every result arrives later.
        manager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                manager.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                        callback.onAfterRequest();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Runnable result;
                // Parsing runs here on the network thread, so reading the body and decoding
                // bitmaps stay off the main thread; only the chosen outcome is posted.
                try {
                    final Object parsed = callback.parseNetworkResponse(response);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            // isSuccess chooses between onResponse and onResultFailed, and
                            // onAfterRequest follows in both cases.
                            if (callback.isSuccess(parsed)) {
                                callback.onResponse(parsed);
                            } else {
                                callback.onResultFailed(parsed);
                            }
                            callback.onAfterRequest();
                        }
                    };
                } catch (final Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                            callback.onAfterRequest();
                        }
                    };
                } finally {
                    // The response is closed before the result is posted, so a callback has to
                    // read everything it needs inside parseNetworkResponse.
                    response.close();
                }
                manager.getDelivery().post(result);
            }
        });
    }
}
