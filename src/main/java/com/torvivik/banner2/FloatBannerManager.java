/*
 * Holds one process-wide list of floating banners and looks a banner up by its location code.
 * setBanners replaces the whole list, and getBanner scans it in order, so the first match wins and
 * every lookup gives null until a list is set.
 */
package com.torvivik.banner2;

import com.torvivik.bean.FloatBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating banners of the latest index data, found by their location.
 */
public class FloatBannerManager {
    private static final FloatBannerManager instance = new FloatBannerManager();

    /**
     * Owned by the manager: setBanners copies the entries in, so later adding to or removing from
     * the caller's list does not change this one.
     */
    private final List<FloatBanner> banners = new ArrayList<>();

    public static FloatBannerManager getInstance() {
        return instance;
    }

    /** Replaces the banners; null leaves none. */
    public void setBanners(List<FloatBanner> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
    }

    /** The first banner shown at this location, or null. */
    public FloatBanner getBanner(int location) {
        for (FloatBanner banner : banners) {
            // Null entries are skipped, so a list with holes can be scanned without a
            // NullPointerException.
            if (banner != null && banner.location == location) {
                return banner;
            }
        }
        return null;
    }
}
