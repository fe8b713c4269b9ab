/*
 * Single no-argument hook that implementers use to react to a refresh.
 */
package com.torvivik.base;

public interface OnRefreshListener {

    void onRefresh();
}
