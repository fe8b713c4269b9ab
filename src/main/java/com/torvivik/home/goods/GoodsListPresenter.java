/*
 * Loads pages of recommended goods into a GoodsListView, tracking the last page loaded with goods
 * and the page being requested. A refresh resets both counters to 1, while a load-more requests
 * loadedPage + 1, and loadedPage moves only when that page returns goods. Page 1 is also saved to
 * HomeDataCache. Every outcome goes through null-guarded view calls, and onCallback detaches the
 * view.
 */
package com.torvivik.home.goods;

import com.torvivik.base.Callback;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.home.callback.GoodsListView;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.sdknet.CommonResponse;

import java.util.List;

public class GoodsListPresenter implements Callback {

    /**
     * Advanced only by a successful non-empty response, so a failed load-more asks for the same
     * page again; for example, with loadedPage 3 a load-more requests 4, and if 4 fails the next
     * load-more requests 4 again.
     */
    private int loadedPage = 1;
    private int requestPage = 1;

    private GoodsListView view;

    public void setView(GoodsListView view) {
        this.view = view;
    }

    public void loadGoods(final boolean refresh) {
        // Offline, the empty view is shown and neither counter nor the refresh indicator is
        // touched.
        if (!HttpUtils.isNetworkAvailable()) {
            showEmpty();
            return;
        }
        if (refresh) {
            loadedPage = 1;
            requestPage = loadedPage;
        } else {
            requestPage = loadedPage + 1;
        }
        ServerApi.getGoodsRec(requestPage, new DataCallback() {

            @Override
            public void onData(Object data) {
                onSuccessResult((CommonResponse<GoodsData>) data);
            }

            public void onSuccessResult(CommonResponse<GoodsData> content) {
                // A null response, non-200 code or missing data returns before setHasMore, so the
                // view's has-more flag keeps its previous value.
                if (null == content || content.getCode() != 200 || content.getData() == null) {
                    showEmpty();
                    return;
                }
                // An empty page shows the empty view but still falls through to setHasMore below.
                if (null == content.getData().list || content.getData().list.isEmpty()) {
                    showEmpty();
                } else {
                    // Only the first page is stored in HomeDataCache, whether reached by refresh
                    // or as the first load.
                    if (requestPage == 1) {
                        HomeDataCache.getInstance().saveGoodsData(content.getData());
                    }
                    loadedPage = requestPage;
                    // The view receives scheduleDelay immediately before each showGoods, on
                    // refresh and load-more alike.
                    clearList();
                    showList(content.getData().getList(), refresh);
                }
                setHasMore(content.getData().isHasNext());
            }

            @Override
            public void onErrorResponse(int e, String errorMessage) {
                showEmpty();
            }

            @Override
            public void onCallback() {
                // The parent's onCallback runs first, then the refresh indicator is updated with
                // the same refresh flag the load began with.
                super.onCallback();
                showRefresh(refresh);
            }
        });
    }

    private void clearList() {
        if (view != null) {
            view.scheduleDelay();
        }
    }

    private void showList(List<Goods> data, boolean refresh) {
        if (view != null) {
            view.showGoods(data, refresh);
        }
    }

    private void setHasMore(boolean hasNext) {
        if (view != null) {
            view.setHasMore(hasNext);
        }
    }

    private void showRefresh(boolean refresh) {
        if (view != null) {
            view.showRefresh(refresh);
        }
    }

    private void showEmpty() {
        if (view != null) {
            view.showEmpty();
        }
    }

    @Override
    public void onCallback() {
        view = null;
    }
}
