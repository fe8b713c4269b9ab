/*
 * Receives the arrival or interruption outcome of a navigation started with
 * RouteBuilder.withCallback.
 */
package com.torvivik.router.callback;

/**
 * 导航事件监听
 */
public interface NavigationListener {
    void onArrival();
    void onInterrupt();
}
