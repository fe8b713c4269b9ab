/*
 * Adds to BaseBanner a title colour string and the id of a local icon, which reads 0 unless it is
 * set.
 */
package com.torvivik.bean;

/**
 * A focus icon: a banner with a title colour, or one of the app's own icons (locIconId) when
 * useLocalRes is set.
 */
public class FocusItemInfo extends BaseBanner {
    public String color;
    public int locIconId;

    public String getColor() {
        return color;
    }

    public int getLocIconId() {
        return locIconId;
    }
}
