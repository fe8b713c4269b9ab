/*
 * One page of ShareMoneyItem entries plus a flag for further pages.
 */
package com.torvivik.share.money.vo;

import java.util.List;

/**
 * A page of /recommend/goodsList.
 */
public class FeaturedGoodsList {
    public List<ShareMoneyItem> list;
    public boolean hasNext;
}
