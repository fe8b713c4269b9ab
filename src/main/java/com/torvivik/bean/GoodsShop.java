/*
 * Plain holder of a shop title and a picture link; the no-arg constructor leaves both null.
 */
package com.torvivik.bean;

/**
 * 商品对应的商店信息
 */

public class GoodsShop {
    public String shopTitle;

    public String picUrl;

    public GoodsShop() {
    }
}
