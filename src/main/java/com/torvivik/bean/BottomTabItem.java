/*
 * Describes one bottom tab from the config: its type, its title, the addresses of its normal and
 * checked icons, whether it is hidden, and whether one big image replaces the title and icons.
 */
package com.torvivik.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One configurable bottom tab: hidden, or shown with its icons and either a title or one big image. Stored as JSON
 * under the config's own names (isHide, isShowBigImage: 1 or 0).
 */
public class BottomTabItem {
    private int type;
    private String title;
    private String icon;
    private String iconChecked;
    /**
     * The annotation maps the JSON key isHide onto a field without the is prefix, so the boolean
     * getter can be named isHide; a missing key reads false.
     */
    @JSONField(name = "isHide")
    private boolean hide;
    /**
     * Same mapping for isShowBigImage; a missing key reads false, so the tab then shows its title
     * and icons.
     */
    @JSONField(name = "isShowBigImage")
    private boolean showBigImage;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isShowBigImage() {
        return showBigImage;
    }

    public void setShowBigImage(boolean showBigImage) {
        this.showBigImage = showBigImage;
    }
}
