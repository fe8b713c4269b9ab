/*
 * Wraps the single goods in item, which is null when the reply carries none.
 */
package com.torvivik.bean;

/**
 * The goods a Taobao code (/goods/smartSearch) stands for.
 */
public class TklGoodsData {
    public Goods item;
}
