/*
 * Groups the carousel list with its two background addresses and two single banners, rebate and
 * newUser; each may be null, and the getters return the fields as parsed.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * The top carousel with its backgrounds, the rebate guide and the new-user banner.
 */
public class TopBanner {
    public String backgroundImg;
    public String smallBackgroundImg;
    public BaseBanner rebate;
    public BaseBanner newUser;
    public List<BaseBanner> list;

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getSmallBackgroundImg() {
        return smallBackgroundImg;
    }

    public BaseBanner getRebate() {
        return rebate;
    }

    public BaseBanner getNewUser() {
        return newUser;
    }

    public List<BaseBanner> getList() {
        return list;
    }
}
