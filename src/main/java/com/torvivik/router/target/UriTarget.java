/*
 * Route target holding an android Uri; the string constructor stores null if Uri.parse throws, as
 * it does for a null string.
 */
package com.torvivik.router.target;

import android.net.Uri;

/**
 * URI 形式的路由目标 (如 http://xxx 或 custom://xxx)
 */
public class UriTarget extends RouteTarget {

    public UriTarget(String uriStr) {
        try {
            this.uri = Uri.parse(uriStr);
        } catch (Exception e) {
            this.uri = null;
        }
    }

    public UriTarget(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
