/*
 * Holds the search guide's image and page addresses for each platform, together with a numeric
 * flag that says whether to show it.
 */
package com.torvivik.bean;

/**
 * The search guide from the config: pictures and pages for Taobao and PDD, and whether to show it (1).
 */
public class SearchGuideBean {
    private String img;
    private String imgPdd;
    private String url;
    private String urlPdd;
    /**
     * Kept as the raw int; no getter returns it, and only showSearchGuide's comparison reads it.
     */
    private int showSearchGuide;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgPdd() {
        return imgPdd;
    }

    public void setImgPdd(String imgPdd) {
        this.imgPdd = imgPdd;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPdd() {
        return urlPdd;
    }

    public void setUrlPdd(String urlPdd) {
        this.urlPdd = urlPdd;
    }

    public void setShowSearchGuide(int showSearchGuide) {
        this.showSearchGuide = showSearchGuide;
    }

    /**
     * True only for 1; 0, 2 or a missing value read as 0 all mean the guide is not shown.
     */
    public boolean showSearchGuide() {
        return showSearchGuide == 1;
    }
}
