/*
 * Glide app module that swaps Glide's loader for GlideUrl-to-InputStream loads with one built on
 * the client from OkHttpClientProvider, so every image URL fetch goes through that client.
 */
package com.torvivik.utils.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * 用来使用 okhttp 代替 Glide 默认的 http 请求
 */

public class  OkHttpAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        if (registry==null){
            return;
        }
        // replace removes the loaders already registered for this model and data pair, so only
        // this factory serves URL loads.
        registry.replace(GlideUrl.class, InputStream.class,new OkHttpUrlLoader.Factory(OkHttpClientProvider.getClient()));
    }
}
