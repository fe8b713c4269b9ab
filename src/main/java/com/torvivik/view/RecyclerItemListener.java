package com.torvivik.view;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll callbacks that RecyclerViewPlus forwards: a change of scroll state, and a scroll by dx/dy.
 */
public interface RecyclerItemListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
