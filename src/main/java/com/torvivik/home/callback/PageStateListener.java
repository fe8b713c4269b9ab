/*
 * Notified when a page is selected by index and when loading state changes.
 */
package com.torvivik.home.callback;

public interface PageStateListener {
    void onPageSelected(int index);
    void onLoadingChanged(boolean loading);
}
