/*
 * Holds the earn page's top banner as parsed from the config: the image address, the type that
 * decides what a tap does, and the URL that type 1 opens.
 */
package com.torvivik.bean;

/**
 * The banner at the top of the earn page; type 1 opens jumpUrl when tapped.
 */
public class EarnPageBanner {
    private String imgUrl;
    private int type;
    private String jumpUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
