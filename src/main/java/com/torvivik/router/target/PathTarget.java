/*
 * Route target holding only a path string; LoginInterceptor builds these from postcard paths.
 */
package com.torvivik.router.target;

/**
 * ARouter 路径形式的路由目标 (如 /login/login)
 */
public class PathTarget extends RouteTarget {

    public PathTarget(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
