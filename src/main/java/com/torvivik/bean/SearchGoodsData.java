/*
 * Holds one search page; recom is kept apart from list, either may be null, and hasNext reads
 * false when absent.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * One page of /goods/search: the goods found, goods recommended when none were found, and whether
 * another page follows.
 */
public class SearchGoodsData {
    public List<Goods> list;
    public List<Goods> recom;
    public boolean hasNext;

    public List<Goods> getList() {
        return list;
    }

    public List<Goods> getRecom() {
        return recom;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
