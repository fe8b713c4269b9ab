/*
 * Concrete list of ViewPagerItem, usually built through with(context): the Creator wraps one new
 * list, each add appends an item in call order and returns the Creator, and create hands back that
 * list.
 */
package com.ogaclejapan.smarttablayout.utils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

public class ViewPagerItems extends PagerItems<ViewPagerItem> {

    public ViewPagerItems(Context context) {
        super(context);
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    /**
     * Collects items into a {@link ViewPagerItems} list.
     */
    public static class Creator {

        /**
         * One list per Creator; create returns the same list each time, so adding after create
         * also changes the list already handed out.
         */
        private final ViewPagerItems items;

        public Creator(Context context) {
            items = new ViewPagerItems(context);
        }

        public Creator add(@StringRes int titleId, @LayoutRes int layoutId) {
            // The title string is looked up through the list's context at the moment the item is
            // added.
            return add(ViewPagerItem.of(items.getContext().getString(titleId), layoutId));
        }

        /**
         * An unknown titleId makes getString throw Resources.NotFoundException before anything is
         * added.
         */
        public Creator add(@StringRes int titleId, float width, @LayoutRes int layoutId) {
            return add(ViewPagerItem.of(items.getContext().getString(titleId), width, layoutId));
        }

        /**
         * A literal title skips the resource lookup.
         */
        public Creator add(CharSequence title, @LayoutRes int layoutId) {
            return add(ViewPagerItem.of(title, layoutId));
        }

        /**
         * Returns this, so calls can be chained before create() hands back the list.
         */
        public Creator add(ViewPagerItem item) {
            items.add(item);
            return this;
        }

        public ViewPagerItems create() {
            return items;
        }

    }

}
