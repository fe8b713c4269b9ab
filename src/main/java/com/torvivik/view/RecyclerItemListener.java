package com.torvivik.view;

import android.support.v7.widget.RecyclerView;

/**
 * Change callbacks for a single item or a run of items. itemCount counts from startPosition.
 */
public interface RecyclerItemListener {
    void onItemChanged(RecyclerView recyclerView, int position);

    void onItemRangeChanged(RecyclerView recyclerView, int startPosition, int itemCount);
}
