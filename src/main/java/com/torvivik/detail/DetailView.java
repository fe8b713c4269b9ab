/*
 * Callbacks through which DetailPresenter delivers goods, image, shop, recommendation and task
 * results, plus load-state and stay-duration requests.
 */
package com.torvivik.detail;

import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsDetailRequestParams;
import com.torvivik.bean.TaskData;

import java.util.List;

public interface DetailView {

    void showImages(List<String> list);

    void showDetailList(List<String> detailList);

    void onLoadFailed();

    void onLoadFinished();

    void showImageParams(GoodsDetailRequestParams imageParams);

    void showTask(TaskData data);

    void showGoods(Goods item);

    void onRecommendFailed();

    /**
     * Called by DetailPresenter when a browsing task completes while this view is attached.
     */
    void reportStayDuration();

    void showRecommendList(List<Goods> list);

    void showShop(String shopTitle, String shopPicUrl);
}
