/*
 * Holds the list of picture addresses; the list is null when the reply leaves the field out.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * The detail pictures the server read out of a goods page (/goods/parseImageInfo).
 */
public class GoodsImg {
    private List<String> imgList;

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
