/*
 * Display contract the search presenter drives: result lists, a mixed empty-result list, a paging
 * flag and load outcomes keyed by load type.
 */
package com.torvivik.search;

import com.torvivik.bean.Goods;

import java.util.List;

public interface SearchGoodsView {
    void showGoods(List<Goods> goods);

    void showMixedItems(List<Object> mixedItems);

    void setHasMore(boolean hasMore);

    void onLoadFinished(int loadType);

    void onLoadFailed(int loadType);

}
