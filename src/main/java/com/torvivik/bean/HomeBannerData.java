/*
 * Groups the four home banner blocks parsed from the reply; each may be null when the reply leaves
 * it out, and the getters return the fields unchanged.
 */
package com.torvivik.bean;

/**
 * The home banners (/index/bannerList): top carousel, focus icons, activity and special banners.
 */
public class HomeBannerData {
    public TopBanner topBanner;
    public FocusBanner focusBanner;
    public ActBanner actBanner;
    public NewSpecialBanner specialBanner;

    public TopBanner getTopBanner() {
        return topBanner;
    }

    public FocusBanner getFocusBanner() {
        return focusBanner;
    }

    public ActBanner getActBanner() {
        return actBanner;
    }

    public NewSpecialBanner getSpecialBanner() {
        return specialBanner;
    }
}
