/*
 * Serializable result holding a list of Goods plus one separate goods id string.
 */
package com.torvivik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 包含推荐商品和指定辅助的对象
 */
public class RecommendGoods implements Serializable {
    public List<Goods> list;// 商品列表
    public String goodId;// 辅助指定的商品Id
}
