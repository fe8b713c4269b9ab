/*
 * Base of a pager entry holding a title and weight that never change; the constructor's weight is
 * what getWidth returns, and subclasses add the page content, as ViewPagerItem does with a layout.
 */
package com.ogaclejapan.smarttablayout.utils;

public abstract class PagerItem {

    /**
     * The weight ViewPagerItem uses when no width is given.
     */
    protected static final float DEFAULT_WIDTH = 1.0F;

    private final CharSequence title;
    private final float width;

    protected PagerItem(CharSequence title, float weight) {
        this.title = title;
        this.width = weight;
    }

    public CharSequence getTitle() {
        return title;
    }

    public float getWidth() {
        return width;
    }

}
