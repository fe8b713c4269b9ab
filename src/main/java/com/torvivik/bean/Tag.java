/*
 * Tag record with a name, a numeric id, an icon string and a separate int resource id.
 */
package com.torvivik.bean;

public class Tag {
    public String tagName;
    public int tagId;
    public String icon;
    public int iconResId;
}
