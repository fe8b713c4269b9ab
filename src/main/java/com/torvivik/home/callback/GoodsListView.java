/*
 * Paged goods list callbacks; GoodsListPresenter calls scheduleDelay before showGoods and reports
 * further pages through setHasMore.
 */
package com.torvivik.home.callback;

import com.torvivik.bean.Goods;

import java.util.List;

public interface GoodsListView {
    void showGoods(List<Goods> data, boolean onlyClear);
    void scheduleDelay();
    void showRefresh(boolean refresh);
    void showEmpty();
    void setHasMore(boolean hasNext);
}
