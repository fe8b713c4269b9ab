/*
 * JSON holder for the list of activity banners shown under the focus icons; the list is null when
 * the reply leaves it out.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * The activity banners below the focus icons.
 */
public class ActBanner {
    public List<BaseBanner> list;

    public List<BaseBanner> getList() {
        return list;
    }
}
