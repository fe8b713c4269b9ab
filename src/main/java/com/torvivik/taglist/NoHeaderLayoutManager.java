package com.torvivik.taglist;

import android.content.Context;
import android.support.v7.widget.udad;

/**
 * Passes the context straight to the base class and changes only the single override below.
 */
public class NoHeaderLayoutManager extends udad{

    public NoHeaderLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int 㚉() {
        return -1;
    }
}
