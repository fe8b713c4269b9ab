/*
 * Implementations get two callbacks with no arguments: one for scrolling down and one for
 * scrolling up.
 */
package com.torvivik.view.callback;

/**
 * Told when a goods list has scrolled far enough down to offer the go-top button, and when it is
 * back near the top.
 */
public interface ScrollStateListener {
    void onScrollUp();

    void onScrollDown();
}
