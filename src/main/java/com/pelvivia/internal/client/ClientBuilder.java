/*
 * A fluent builder that collects one project's settings. Each setter returns the builder so calls
 * chain, and build hands the whole builder to WlbClientManager, which reads these package-private
 * fields.
 */
package com.pelvivia.internal.client;

import android.content.Context;

import com.pelvivia.IWlbClient;
import com.pelvivia.util.WlbTextUtils;

/**
 * Describes the client of one project. A builder needs a context, a project name and an app key.
 */
public class ClientBuilder {

    final Context context;
    String projectName;
    String appKey;
    String versionName;
    int versionCode;
    String channel;

    public ClientBuilder(Context context) {
        // Only the application context is kept, so a builder made from an Activity does not hold
        // that Activity. A null context leaves the builder invalid.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public ClientBuilder projectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public ClientBuilder appKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public ClientBuilder versionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public ClientBuilder versionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public ClientBuilder channel(String channel) {
        this.channel = channel;
        return this;
    }

    public boolean isValid() {
        // versionName, versionCode and channel are optional. A builder without a context, a
        // project name or an app key is invalid.
        return context != null && !WlbTextUtils.isAnyEmpty(projectName, appKey);
    }

    /**
     * The client of this project (one per project name), or null for an invalid builder.
     */
    public IWlbClient build() {
        return WlbClientManager.getClient(this);
    }
}
