// Stand-in for OkGo 3 (com.lzy.okgo): a request being built (url, tag, parameters, headers) and its execution
// through OkHttp. Results are converted off the main thread and delivered on it; a cancelled request delivers nothing.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected int retryCount;
    protected final Map<String, List<String>> urlParams = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        // Only the retry count comes from OkGo here. The library's constructor also copies OkGo's
        // common headers and parameters and its default cache mode into the request.
        this.retryCount = OkGo.getInstance().getRetryCount();
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    /** Adds a parameter; with isReplace true (the default) it replaces earlier values of the key. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (key != null && value != null) {
            boolean replace = isReplace.length == 0 || isReplace[0];
            List<String> values = urlParams.get(key);
            if (values == null || replace) {
                values = new ArrayList<>();
                urlParams.put(key, values);
            }
            values.add(value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params, boolean... isReplace) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                params(e.getKey(), e.getValue(), isReplace);
            }
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /** The OkHttp request this builds, carrying the tag so that OkGo.cancelTag finds it. */
    protected abstract okhttp3.Request generateRequest();

    protected okhttp3.Request.Builder builder(String url) {
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            b.header(h.getKey(), h.getValue());
        }
        return b;
    }

    /** Sends the request; onStart, then onSuccess or onError, then onFinish reach the callback on the main thread. */
    public void execute(final Callback<T> callback) {
        onMain(() -> callback.onStart(this));
        final okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliverError(callback, e, null, null);
            return;
        }
        // Every call goes straight to the network here. OkGo's cache modes, which can answer from
        // its cache or store into it, have no part in this stub.
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException && retried < retryCount && !call.isCanceled()) {
                    retried++;
                    call.clone().enqueue(this);
                } else if (!call.isCanceled()) {
                    deliverError(callback, e, call, null);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    // The failure here is a plain IOException, while OkGo reports these statuses
                    // with its own HttpException.
                    deliverError(callback, new IOException("HTTP " + code + " " + response.message()), call, response);
                    return;
                }
                T body;
                try {
                    body = callback.convertResponse(response);
                } catch (Throwable t) {
                    deliverError(callback, t, call, response);
                    return;
                }
                final Response<T> result = Response.success(body, call, response);
                OkGo.getInstance().getDelivery().post(() -> {
                    if (!call.isCanceled()) {
                        callback.onSuccess(result);
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private void deliverError(final Callback<T> callback, Throwable t, final Call call, okhttp3.Response response) {
        final Response<T> result = Response.error(t, call, response);
        OkGo.getInstance().getDelivery().post(() -> {
            if (call == null || !call.isCanceled()) {
                callback.onError(result);
                callback.onFinish();
            }
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            OkGo.getInstance().getDelivery().post(r);
        }
    }
}
