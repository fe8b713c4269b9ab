/*
 * Keeps tabs in insertion order: addTab skips null, appends the item and sets its index to its
 * list position, returning this for chaining. getFragment calls createFragment on every request,
 * so each call returns whatever that item builds.
 */
package com.torvivik.base.tab;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabList<T extends TabItem> {
    private List<T> items;

    public TabList() {
        items = new ArrayList<>();
    }

    public TabList addTab(T item) {
        if (item != null) {
            int index = items.size();
            items.add(item);
            item.setIndex(index);
        }
        return this;
    }

    public T getTab(int position) {
        return items.get(position);
    }

    public Fragment getFragment(int position) {
        return items.get(position).createFragment();
    }

    public int getCount() {
        return items.size();
    }
}
