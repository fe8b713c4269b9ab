/*
 * Loads paged goods search results from ServerApi and feeds them to an attached SearchGoodsView.
 * Every page is accumulated in goodsMap, so each update shows the whole deduplicated list so far.
 * attachView must run before searchGoods, since it creates the main-thread Handler that the
 * offline path posts to. Failures reach the view through onLoadFailed, and finishLoad tells it
 * that the load type ended. onCallback detaches the view and drops the accumulated goods.
 */
package com.torvivik.search;

import android.os.Handler;
import android.os.Looper;

import com.torvivik.base.Callback;
import com.torvivik.bean.Goods;
import com.torvivik.bean.SearchGoodsData;
import com.torvivik.api.HttpUtils;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.search.fragment.SearchResultFragment;
import com.torvivik.view.goodslist.SearchEmptyTitle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchGoodsPresenter implements Callback {
    private Handler handler;
    /**
     * Last page that loaded successfully; a load-more request asks for the page after it.
     */
    private int page = 1;
    private SearchGoodsView view;
    /**
     * Keyed by goods id; insertion order is the display order across pages.
     */
    private LinkedHashMap<String, Goods> goodsMap = new LinkedHashMap<>();

    public void attachView(SearchGoodsView view) {
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void searchGoods(String keyword, int mode, int voucherAmount, Goods.ItemType itemType, final int loadType, boolean simulate) {
        if (!HttpUtils.isNetworkAvailable()) {
            // With simulate set, the offline failure is reported after 500 ms instead of at once.
            if (simulate) {
                handler.postDelayed(() -> {
                    failLoad(loadType);
                    finishLoad(loadType);
                }, 500);
            } else {
                failLoad(loadType);
                finishLoad(loadType);
            }

        } else {
            if (loadType != SearchResultFragment.Companion.getLOAD_MORE()) {
                page = 1;
            }
            // Example: after page 3 has loaded, LOAD_MORE requests page 4, while any other load
            // type resets page and requests 1. page itself moves only when a response arrives.
            final int currentPage = page + (loadType == SearchResultFragment.Companion.getLOAD_MORE() ? 1 : 0);
            ServerApi.searchGoods(keyword, mode, currentPage, voucherAmount, itemType, new DataCallback<CommonResponse<SearchGoodsData>>() {
                @Override
                public void onData(CommonResponse<SearchGoodsData> response) {
                    // Anything other than code 200 with data counts as a failure for this load
                    // type.
                    if (response != null && response.getCode() == 200 && response.getData() != null) {
                        handleResponse(response.getData(), currentPage);
                    } else {
                        failLoad(loadType);
                    }

                }

                @Override
                public void onErrorResponse(int code, String message) {
                    failLoad(loadType);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    finishLoad(loadType);
                }
            });

        }
    }

    private void handleResponse(SearchGoodsData goodsData, int targetPage) {
        if (goodsData != null) {
            // page advances only here, so a failed load-more asks for the same page number next
            // time.
            page = targetPage;
            // Page 1 replaces everything gathered so far; later pages add to it.
            if (1 == targetPage) {
                goodsMap.clear();
            }

            // An empty first page that has recommendations shows a SearchEmptyTitle header
            // followed by the recommended items, and paging stops.
            if ((goodsData.list == null || goodsData.list.isEmpty()) && targetPage == 1 && goodsData.getRecom() != null && !goodsData.getRecom().isEmpty()) {
                ArrayList<Object> mixedItems = new ArrayList<>();
                mixedItems.addAll(goodsData.getRecom());
                mixedItems.add(0, new SearchEmptyTitle());
                showMixedItems(mixedItems);
                setHasMore(false);
            } else {
                showGoods(mergeGoods(goodsData.getList()));
                setHasMore(goodsData.isHasNext());
            }
        }
    }

    private void failLoad(int loadType) {
        if (view != null) {
            view.onLoadFailed(loadType);
        }
    }

    private void showGoods(List<Goods> goods) {
        if (view != null) {
            view.showGoods(goods);
        }
    }

    private void showMixedItems(List<Object> mixedItems) {
        if (view != null) {
            view.showMixedItems(mixedItems);
        }
    }

    private void finishLoad(int loadType) {
        if (view != null) {
            view.onLoadFinished(loadType);
        }
    }

    private void setHasMore(boolean hasMore) {
        if (view != null) {
            view.setHasMore(hasMore);
        }
    }

    /**
     * A goods id seen before has its entry replaced but keeps its earlier position. The returned
     * list holds all accumulated goods, not only this page.
     */
    private List<Goods> mergeGoods(List<Goods> goods) {
        if (goods != null && !goods.isEmpty()) {
            Iterator<Goods> goodsIterator = goods.iterator();
            while (goodsIterator.hasNext()) {
                Goods item = goodsIterator.next();
                goodsMap.put(item.getGoodsId(), item);
            }
        }

        return new ArrayList<>(goodsMap.values());
    }

    /**
     * Detaches the view, so later results and load outcomes reach nothing, and empties the
     * accumulated goods.
     */
    @Override
    public void onCallback() {
        if (view != null) {
            view = null;
        }

        goodsMap.clear();
    }
}
