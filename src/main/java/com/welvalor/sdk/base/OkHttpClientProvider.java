/*
 * Each call builds a new client with a 15-second connect timeout and 30-second read and write
 * timeouts.
 */
package com.welvalor.sdk.base;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The client the SDK hands to OkGo when it sets OkGo up itself (initFeedbackManager with true).
 */
public class OkHttpClientProvider {

    public static OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
