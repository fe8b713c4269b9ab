/*
 * CategoryRightAdapter uses it with Tag, and only for tag rows.
 */
package com.torvivik.taglist;

/**
 * Reports the clicked item of a category list with its position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
