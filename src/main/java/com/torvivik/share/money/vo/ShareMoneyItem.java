/*
 * Public fields only. content is the text ShareMoneyItemView shows and passes to its callbacks.
 */
package com.torvivik.share.money.vo;

import com.torvivik.bean.Goods;

/**
 * One hot goods of the earn page (/recommend/goodsList): its recommendation text and the goods.
 */
public class ShareMoneyItem {
    public String id;
    public String content;
    public Goods productInfo;
}
