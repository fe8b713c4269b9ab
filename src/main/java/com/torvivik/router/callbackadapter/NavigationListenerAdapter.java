/*
 * No-op implementations of both callbacks, so subclasses override only the outcome they need.
 */
package com.torvivik.router.callbackadapter;

import com.torvivik.router.callback.NavigationListener;

/**
 * 导航监听空适配器
 */
public abstract class NavigationListenerAdapter implements NavigationListener {
    @Override
    public void onArrival() {
        // No-op
    }

    @Override
    public void onInterrupt() {
        // No-op
    }
}
