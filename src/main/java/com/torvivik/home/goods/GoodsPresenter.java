/*
 * Fetches a goods list by URL, page id and source for a GoodsDataView, passing the caller's int
 * type back on error and finish so the view can tell requests apart. setView must run before
 * loadGoods, because it creates the main-looper Handler that the deferred offline path needs.
 * Offline, the error and finish calls happen at once or 500 ms later on the main thread. A non-200
 * code or an error response leads to onError, and finish is sent from the callback's onCallback
 * override.
 */
package com.torvivik.home.goods;

import android.os.Handler;
import android.os.Looper;

import com.torvivik.base.Callback;
import com.torvivik.bean.GoodsData;
import com.torvivik.home.callback.GoodsDataView;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.sdknet.CommonResponse;

public class GoodsPresenter implements Callback {

    private GoodsDataView view;
    private Handler handler;

    public void setView(GoodsDataView view) {
        this.view = view;
        // A new Handler is made on every setView call; it posts to the main looper whichever
        // thread setView runs on.
        handler = new Handler(Looper.getMainLooper());
    }

    public void loadGoods(String url, int pageId, int source, final int type, boolean defferred) {
        if (!HttpUtils.isNetworkAvailable()) {
            if (defferred) {
                // The view is checked for null when the posted task runs, so a view detached
                // within the 500 ms receives neither call.
                handler.postDelayed(() -> {
                    notifyError(type);
                    notifyFinish(type);
                }, 500);
            } else {
                notifyError(type);
                notifyFinish(type);
            }
            return;
        }
        ServerApi.getGoodsListByUrl(url, pageId, source, new BaseJsonCallback<CommonResponse<GoodsData>>() {
            @Override
            public void onSuccessResult(CommonResponse<GoodsData> content) {
                // A 200 response is passed on even when getData() is null, so showGoods must
                // accept a null GoodsData.
                if (null == content || content.getCode() != 200) {
                    notifyError(type);
                    return;
                }
                showGoods(content.getData());
            }

            @Override
            public void onErrorResponse(int e, String errorMessage) {
                notifyError(type);
            }

            @Override
            public void onCallback() {
                // The parent's onCallback runs first, then onFinish is sent with the same type.
                super.onCallback();
                notifyFinish(type);
            }
        });
    }

    private void showGoods(GoodsData data) {
        if (view != null) {
            view.showGoods(data);
        }
    }

    private void notifyError(int type) {
        if (view != null) {
            view.onError(type);
        }
    }

    private void notifyFinish(int type) {
        if (view != null) {
            view.onFinish(type);
        }
    }

    @Override
    public void onCallback() {
        // Only the view reference is dropped; results that arrive afterwards reach no view.
        view = null;
    }
}
