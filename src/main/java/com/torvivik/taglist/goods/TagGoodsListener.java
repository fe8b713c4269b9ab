/*
 * Callback contract for goods selection, tab selection and page changes.
 */
package com.torvivik.taglist.goods;

import com.torvivik.bean.GoodsData;

public interface TagGoodsListener {
    void onGoodsSelected(GoodsData goodsData);

    void onTabSelected(int i);

    void onPageChanged(int i);
}
