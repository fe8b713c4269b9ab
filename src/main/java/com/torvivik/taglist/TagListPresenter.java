/*
 * Fetches one page of tag goods and reports the outcome to a TagGoodsListener through three
 * callbacks: onGoodsSelected with the data on success, onTabSelected with the step on failure, and
 * onPageChanged with the step once finished. Offline requests fail without calling the server.
 * setListener must come before fetchGoods, since it also creates the main-thread handler used for
 * delayed offline results, and onCallback detaches the listener so late responses are dropped.
 */
package com.torvivik.taglist;

import android.os.Handler;
import android.os.Looper;

import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.base.Callback;
import com.torvivik.bean.GoodsData;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.taglist.goods.TagGoodsListener;

public class TagListPresenter implements Callback {

    private TagGoodsListener listener;
    private Handler handler;

    public void setListener(TagGoodsListener tagGoodsListener) {
        this.listener = tagGoodsListener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void fetchGoods(int tagId, int topType, int imitateNum, int page,int step,
                           boolean isWait,String channelId) {
        if(!HttpUtils.isNetworkAvailable()) {
            // isWait delays the offline failure by 500 ms on the main looper. Either way, failure
            // is reported before finished.
            if (isWait) {
                handler.postDelayed(() -> {
                    notifyFailure(step);
                    notifyFinished(step);

                }, 500L);
            } else {
                notifyFailure(step);
                notifyFinished(step);
            }
        }else {
            ServerApi.getTagList(tagId, topType, imitateNum, page,channelId,
                    new BaseJsonCallback<CommonResponse<GoodsData>>() {

                        @Override
                        public void onSuccessResult(CommonResponse<GoodsData> datas) {
                            // Success needs a non-null response with code 200; any other code is
                            // reported as a failure for this step.
                            if (datas != null && datas.getCode() == 200) {
                                notifySuccess(datas.getData());
                            } else {
                                notifyFailure(step);
                            }
                        }

                        @Override
                        public void onErrorResponse(int code, String message) {
                            notifyFailure(step);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Reports finished for the step after the base class's own onFinish
                            // handling.
                            notifyFinished(step);
                        }
                    });
        }
    }

    private void notifySuccess(GoodsData goods){
        if(listener!=null){
            listener.onGoodsSelected(goods);
        }
    }

    private void notifyFailure(int step){
        if(listener!=null) {
            listener.onTabSelected(step);
        }
    }

    private void notifyFinished(int step){
        if(listener!=null){
            listener.onPageChanged(step);
        }
    }

    @Override
    public void onCallback() {
        if(listener!=null){
            // Later notify calls see a null listener and do nothing, even if a request is still
            // pending.
            listener = null;
        }
    }
}
