/*
 * Response wrapper pairing a Goods item with parameters for its image request.
 */
package com.torvivik.bean;

/**
 * 商品详情返回对象
 */

public class GoodsDetail {

    public Goods item;//商品详情对象
    public GoodsDetailRequestParams imageParams;//详情图片请求参数，可能不存在

}
