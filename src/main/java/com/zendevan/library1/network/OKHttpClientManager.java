/*
 * Lazily created singleton that shares one OkHttpClient, with 15-second connect and read timeouts,
 * and one Handler on the main looper. UserCenterRequest sends every call through the client and
 * posts each outcome through the handler. cancelTag stops calls by their request tag.
 */
package com.zendevan.library1.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** The user centre's one HTTP client, and the main-thread handler its replies are delivered on. */
public class OKHttpClientManager {
    private static OKHttpClientManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so two threads calling it for the first time at once still get the same
     * instance.
     */
    public static synchronized OKHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OKHttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    /** Cancels the queued and running calls made with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
