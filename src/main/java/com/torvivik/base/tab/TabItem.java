/*
 * Abstract tab entry holding a title and a position index; the index setter is package-private so
 * TabList assigns it, and subclasses supply the Fragment.
 */
package com.torvivik.base.tab;

import android.support.v4.app.Fragment;

public abstract class TabItem {
    private int index;
    private String title;

    void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract Fragment createFragment();
}
