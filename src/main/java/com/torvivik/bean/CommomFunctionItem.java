/*
 * Grid entry built in code, not parsed: the icon and title are resource ids, and describe may be
 * null so that no extra line is shown.
 */
package com.torvivik.bean;

/**
 * One entry of the user page's common-function grid: its id (reported on click; -1 for none), icon,
 * title and an optional line of text under the title.
 */
public class CommomFunctionItem {
    public int id;
    public int iconResId;
    public int titleResId;
    public String describe;

    public CommomFunctionItem(int id, int iconResId, int titleResId, String describe) {
        this.id = id;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.describe = describe;
    }
}
