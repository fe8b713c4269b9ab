package com.torvivik.router.target;

import android.net.Uri;

/**
 * 路由目标基类
 * 支持 URI / ARouter Path 两种路由目标，以及标签标识
 */
public class RouteTarget {
    /**
     * Each subclass fills only the fields it uses; the rest stay null.
     */
    protected String path;
    protected Uri uri;
    protected String label;
}
