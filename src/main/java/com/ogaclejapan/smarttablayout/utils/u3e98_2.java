package com.ogaclejapan.smarttablayout.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds a context that u220's builder uses to look up string resources.
 */
public abstract class u3e98_2<T extends u553_2> extends ArrayList<T> {

    private final Context ϲ;

    protected u3e98_2(Context context) {
        this.ϲ = context;
    }

    public Context ϲ() {
        return ϲ;
    }

}
