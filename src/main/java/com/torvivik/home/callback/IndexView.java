/*
 * Callbacks for an index screen: skeleton placeholder show and hide, refresh, goods with their
 * request origin, tag list and count, and tab and page selection.
 */
package com.torvivik.home.callback;

import com.torvivik.bean.GoodsData;
import com.torvivik.bean.Tag;

import java.util.List;

public interface IndexView {
    void showSkeleton();
    void hideSkeleton();

    void onRefresh();

    void showGoods(GoodsData goodsData, int requestFrom);

    void showTags(List<Tag> data);

    void showTagCount(int count);

    void setTab(int nIndex);

    void showPage(int index);
}
