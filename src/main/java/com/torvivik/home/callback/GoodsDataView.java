/*
 * Receives a goods result, or error and finish signals tagged with an int type.
 */
package com.torvivik.home.callback;

import com.torvivik.bean.GoodsData;

public interface GoodsDataView {
    void showGoods(GoodsData data);
    void onError(int type);
    void onFinish(int type);
}
