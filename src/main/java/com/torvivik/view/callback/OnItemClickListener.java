/*
 * Listener that is notified with the position of a clicked list item.
 */
package com.torvivik.view.callback;

public interface OnItemClickListener {
    void onItemClick(int pos);
}
