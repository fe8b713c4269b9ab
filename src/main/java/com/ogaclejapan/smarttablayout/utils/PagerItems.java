/*
 * An ArrayList of pager items that also keeps the Context it was created with; items go in through
 * the ordinary list methods.
 */
package com.ogaclejapan.smarttablayout.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds a context that ViewPagerItems' builder uses to look up string resources.
 */
public abstract class PagerItems<T extends PagerItem> extends ArrayList<T> {

    private final Context context;

    protected PagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
