/*
 * One page of goods with a has-next flag; the list may be null or empty, and hasNext reads false
 * when the reply omits it.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * One page of goods (home feed, tag and list pages) and whether another page follows.
 */
public class GoodsData {
    public List<Goods> list;
    public boolean hasNext;

    public List<Goods> getList() {
        return list;
    }

    public void setList(List<Goods> list) {
        this.list = list;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
