package com.ogaclejapan.smarttablayout.utils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

public class u220 extends u3e98_2<u3689> {

    public u220(Context context) {
        super(context);
    }

    /**
     * Inside u220, u3f2_2 means the nested builder, not the package-level class with the same
     * name.
     */
    public static u3f2_2 ϲ(Context context) {
        return new u3f2_2(context);
    }

    /**
     * Collects items into a {@link u220} list.
     */
    public static class u3f2_2 {

        private final u220 ϲ;

        public u3f2_2(Context context) {
            ϲ = new u220(context);
        }

        public u3f2_2 ϲ(@StringRes int titleId, @LayoutRes int layoutId) {
            // The title string is looked up through the list's context at the moment the item is
            // added.
            return ϲ(u3689.ϲ(ϲ.ϲ().getString(titleId), layoutId));
        }

        public u3f2_2 ϲ(@StringRes int titleId, float width, @LayoutRes int layoutId) {
            return ϲ(u3689.ϲ(ϲ.ϲ().getString(titleId), width, layoutId));
        }

        public u3f2_2 ϲ(CharSequence title, @LayoutRes int layoutId) {
            return ϲ(u3689.ϲ(title, layoutId));
        }

        /**
         * Returns this, so calls can be chained before ϲ() hands back the list.
         */
        public u3f2_2 ϲ(u3689 item) {
            ϲ.add(item);
            return this;
        }

        public u220 ϲ() {
            return ϲ;
        }

    }

}
