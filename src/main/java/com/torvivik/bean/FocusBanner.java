/*
 * Holds the background image address and the focus icons; the list is null when the reply has no
 * icons.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * The grid of focus icons and its background.
 */
public class FocusBanner {
    public String backgroundImg;
    public List<FocusItemInfo> list;

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public List<FocusItemInfo> getList() {
        return list;
    }
}
