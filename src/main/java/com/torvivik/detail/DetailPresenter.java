/*
 * Loads a goods detail page's data into a DetailView and reports browsing-task progress to the
 * server. Goods detail comes from GoodsDetailCache unless refreshing or cached for another id,
 * otherwise from ServerApi.getGoodsItem. When the detail has no images, a two-step fetch runs:
 * fetchImageParams sends the request described by imageParams and hands the raw body to
 * loadGoodsImages, which asks the server to parse it into an image list. Recommendations go
 * through RecommendGoodsCache, and sendTaskInfo reads and updates counters in the TaskManager
 * singleton. All view calls go through null-checking helpers, and onCallback detaches the view.
 */
package com.torvivik.detail;

import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.base.Callback;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsDetail;
import com.torvivik.bean.GoodsDetailRequestParams;
import com.torvivik.bean.GoodsImg;
import com.torvivik.bean.RecommendGoods;
import com.torvivik.bean.TaskData;
import com.torvivik.bean.TaskSendInfo;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.event.UpdateTaskInfoEvent;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.EventBusUtil;

import java.util.List;

import org.json.JSONObject;

public class DetailPresenter implements Callback {

    private static final String TAG = DetailPresenter.class.getSimpleName();
    private DetailView view;
    /**
     * Becomes true once a network image list is shown and stops a later refresh from restarting
     * the image-param fetch; the cache path neither reads nor sets it.
     */
    private boolean imagesLoaded = false;
    /**
     * Latest recommendations from network or cache, written by loadRecommendGoods and stored by
     * saveRecommendGoods.
     */
    private RecommendGoods recommendGoods;
    /**
     * Set through setStayDuration and reported only when a task completes with no view attached.
     */
    private long stayDuration;

    public void setView(DetailView view) {
        this.view = view;
    }

    /**
     * isRefresh forces the network path even when the cache holds this goodsId.
     */
    public void loadGoodsDetail(final String goodsId, final int source, boolean isRefresh) {
        if (!isRefresh && GoodsDetailCache.getInstance().isCachedFor(goodsId)) {
            GoodsDetail detail = GoodsDetailCache.getInstance().getDetail();
            showGoods(detail.item);
            showDetailList(detail.item.detailList);
            showShop(detail.item.shopTitle, detail.item.shopPicUrl);
            // On the cache path only a null imgList starts the image-param fetch; an empty list
            // goes straight to showImages.
            if (detail.item.imgList == null) {
                if (detail.imageParams != null) {
                    showImageParams(detail.imageParams);
                    fetchImageParams(detail.item.getGoodsId(), detail.imageParams, source);
                }
            } else {
                showImages(detail.item.imgList);
            }
            // The cache path finishes synchronously, so onLoadFinished is called here directly.
            onLoadFinished();
        } else {
            // Offline or an empty id fails without a request but still sends onLoadFinished,
            // matching the other paths.
            if (!HttpUtils.isNetworkAvailable() || TextUtils.isEmpty(goodsId)) {
                onLoadFailed();
                onLoadFinished();
            } else {
                ServerApi.getGoodsItem(goodsId, source, new DataCallback() {
                    @Override
                    public void onData(Object json) {
                        onSuccessResult((CommonResponse<GoodsDetail>) json);
                    }

                    @Override
                    public void onErrorResponse(int type, String msg) {
                        DetailPresenter.this.onLoadFailed();
                    }

                    public void onSuccessResult(CommonResponse<GoodsDetail> response) {
                        // Success needs code 200, data and a non-null item; anything else,
                        // including a null response, goes to onLoadFailed.
                        if (response != null && response.getCode() == 200
                                && response.getData() != null && response.getData().item != null) {
                            GoodsDetail detail = response.getData();
                            showGoods(detail.item);
                            showDetailList(detail.item.detailList);
                            showShop(detail.item.shopTitle, detail.item.shopPicUrl);
                            // Unlike the cache path, here both a null and an empty imgList start
                            // the image fetch.
                            if (detail.item.imgList == null || detail.item.imgList.isEmpty()) {
                                // Only request the images when none have been shown yet
                                if (!imagesLoaded) {
                                    if (detail.imageParams != null) {
                                        // Starts the timing that loadGoodsImages logs once the
                                        // images arrive.
                                        detailRequestTime = System.currentTimeMillis();
                                        showImageParams(detail.imageParams);
                                        fetchImageParams(goodsId, detail.imageParams, source);
                                    }
                                }
                            } else {
                                showImages(detail.item.imgList);
                                imagesLoaded = true;
                            }
                        } else {
                            onLoadFailed();
                        }
                    }

                    // On the network path onLoadFinished comes from this DataCallback hook, after
                    // super.onCallback, rather than from onData or onErrorResponse.
                    @Override
                    public void onCallback() {
                        super.onCallback();
                        onLoadFinished();
                    }
                });
            }
        }
    }

    /**
     * Also called from the cache path; returns silently when offline or when params or params.url
     * is missing, so no image callback reaches the view.
     */
    public void fetchImageParams(final String goodsId, final GoodsDetailRequestParams params,
                                 final int source) {
        if (!HttpUtils.isNetworkAvailable() || params == null
                || TextUtils.isEmpty(params.url)) {
            return;
        }
        // Only success is handled; a null response or empty body ends the chain before
        // loadGoodsImages.
        ServerApi.sendRequest(params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    String data = response.body();
                    if (!TextUtils.isEmpty(data)) {
                        paramsRequestTime = System.currentTimeMillis();
                        loadGoodsImages(goodsId, data, source);
                    }
                }
            }
        });
    }

    /**
     * Millisecond timestamps of each image stage, used only for the timing log in loadGoodsImages.
     */
    long detailRequestTime, paramsRequestTime, imagesRequestTime;

    /**
     * params is the raw body of the image-param request, forwarded for parsing by the server;
     * errors are ignored and leave any images already shown.
     */
    public void loadGoodsImages(final String goodsId, String params, int source) {
        ServerApi.parseImageInfo(goodsId, params, source, new DataCallback() {
            @Override
            public void onData(Object json) {
                onSuccessResult((CommonResponse<GoodsImg>) json);
            }

            @Override
            public void onErrorResponse(int type, String msg) {
            }

            public void onSuccessResult(CommonResponse<GoodsImg> response) {
                // Only a non-empty image list is shown and sets imagesLoaded; an empty list leaves
                // both the view and the flag unchanged.
                if (response != null && response.getData() != null
                        && response.getData().getImgList() != null
                        && !response.getData().getImgList().isEmpty()) {
                    imagesRequestTime = System.currentTimeMillis();
                    // Logs two intervals, e.g. detail at 1000, params at 1300 and images at 1800
                    // give 300 and 500 ms.
                    com.torvivik.common.log.Logger.d(TAG, "详情图片请求时间---- 接口1："+( paramsRequestTime-detailRequestTime)+ ";   接口2:"+(imagesRequestTime - paramsRequestTime));
                    showImages(response.getData().getImgList());
                    imagesLoaded = true;
                }
            }
        });
    }

    public void setStayDuration(long duration) {
        this.stayDuration = duration;
    }


    /**
     * Sends the accumulated task counters once the guards pass, then records send time and use
     * duration without waiting for the reply.
     */
    public void sendTaskInfo() {
        // Returns without touching TaskManager state when it reports enabled, when isStarPassBound
        // is false, or when offline.
        if (TaskManager.getInstance().isEnabled()) {
            return;
        }

        if (!UserHelper.getInstance().isStarPassBound()) {
            return;
        }

        if (!HttpUtils.isNetworkAvailable()) {
            return;
        }

        TaskSendInfo taskInfo = new TaskSendInfo();

        taskInfo.sequenceId = TaskManager.getInstance().getSequenceId();

        taskInfo.detailGoodsNum = TaskManager.getInstance().getDetailCount();
        taskInfo.listGoodsNum = TaskManager.getInstance().getGoodsCount();
        taskInfo.serachTimes = TaskManager.getInstance().getSearchCount();

        // A positive background stamp marks time not yet counted: e.g. stamp 10000 and now 25000
        // adds 15000 ms to use duration, and moving the stamp to now stops the next call from
        // adding it again.
        long bkDuration = TaskManager.getInstance().getBackgroundDuration();
        if (bkDuration > 0) {
            TaskManager.getInstance().addUseDuration(System.currentTimeMillis() - bkDuration);
            TaskManager.getInstance().setBackgroundDuration(System.currentTimeMillis());
        }

        // Use duration is in milliseconds; integer division gives whole seconds, e.g. 65500
        // becomes 65.
        taskInfo.viewTime = TaskManager.getInstance().getUseDuration() / 1000;

        Logger.t(TAG).d("This view time is " + TaskManager.getInstance().getUseDuration()
                + ", and last view time is " + TaskManager.getInstance().getLastUseDuration());

        Logger.t(TAG).d("Task ready and send condition is satisfied, send now");
        Logger.t(TAG).d("Task info, sequenceId is " + taskInfo.sequenceId
                + ", detailGoodsNum is " + taskInfo.detailGoodsNum
                + ", listGoodsNum is " + taskInfo.listGoodsNum
                + ", serachTimes is " + taskInfo.serachTimes
                + ", viewTime is " + taskInfo.viewTime);

        // Set true before the request and set false in both the success and the error callback.
        TaskManager.getInstance().setGuideShown(true);

        ServerApi.finishTask(8, taskInfo, new BaseJsonCallback<CommonResponse<TaskData>>() {

            @Override
            public void onSuccessResult(CommonResponse<TaskData> response) {
                // Cleared before any response check, so it resets even for non-200 replies.
                TaskManager.getInstance().setGuideShown(false);
                Logger.t(TAG).d("Task receive success response, and sequence id is " + TaskManager.getInstance().getSequenceId());
                if (response != null && response.getCode() == 200
                        && response.getData() != null) {
                    TaskManager.getInstance().setFirstGoodsDetail(true);
                    Logger.t(TAG).d("Receive valid response data, status 200");
                    TaskData taskData = response.getData();
                    if (null != taskData) {
                        Logger.t(TAG).d("data.status is " + taskData.getStatus() + ", data.stop " + taskData.getStop() +
                                ", data.isBan " + taskData.getIsBan() + ", data.amount " + taskData.getAmount());
                    }
                    // Status 1 completes the task. reportStayDuration runs before resetCounts, so
                    // the reported detail and list counts are the ones just sent. Then the
                    // sequence id advances and a positive amount is added to the pending count.
                    if (taskData.getStatus() == 1) {
                        WlbStatisticHelper.onEvent("xqrw_24");
                        reportStayDuration();
                        EventBusUtil.postEvent(new UpdateTaskInfoEvent());
                        TaskManager.getInstance().incSequenceId();
                        TaskManager.getInstance().resetCounts();
                        if (taskData.getAmount() > 0) {
                            TaskManager.getInstance().addPendingCount(taskData.getAmount());
                        }
                        showTask(response.getData());
                    }

                    // Each reply overwrites both risk times: the current time when the flag is 1,
                    // otherwise 0.
                    long now = System.currentTimeMillis();
                    if (taskData.getIsBan() == 1) {
                        Logger.t(TAG).d("Receive risk ban controll, time is " + now);
                        TaskManager.getInstance().setRiskBanTime(now);
                    } else {
                        TaskManager.getInstance().setRiskBanTime(0);
                    }
                    if (taskData.getStop() == 1) {
                        Logger.t(TAG).d("Receive risk stop controll, time is " + now);
                        TaskManager.getInstance().setRiskStopTime(now);
                    } else {
                        TaskManager.getInstance().setRiskStopTime(0);
                    }
                }
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                Logger.t(TAG).d("Send task on network erro, and task sequence id is " + TaskManager.getInstance().getSequenceId());
                TaskManager.getInstance().setGuideShown(false);
            }
        });

        // These run right after finishTask returns, before any reply, so they change even if the
        // send later fails.
        TaskManager.getInstance().setLastSendTime(System.currentTimeMillis());
        TaskManager.getInstance().setLastUseDuration(TaskManager.getInstance().getUseDuration());

    }




    private void showImages(List<String> list) {
        if (view != null) {
            view.showImages(list);
        }
    }

    private void showDetailList(List<String> detailList) {
        if (view != null) {
            view.showDetailList(detailList);
        }
    }

    private void onLoadFailed() {
        if (view != null) {
            view.onLoadFailed();
        }
    }

    private void onLoadFinished() {
        if (view != null) {
            view.onLoadFinished();
        }
    }

    private void showImageParams(GoodsDetailRequestParams imageParams) {
        if (view != null) {
            view.showImageParams(imageParams);
        }
    }

    // Without an attached view the stay is reported here, otherwise the view reports it
    private void reportStayDuration() {
        if (null == view) {
            try {
                // Built from TaskManager counts read at call time plus stayDuration; any exception
                // while building or sending is printed and swallowed.
                JSONObject jso = new JSONObject();
                jso.put("task_name", "liulanshangpin");
                jso.put("task_cat", "goods");
                jso.put("trigger_time", System.currentTimeMillis());
                jso.put("details_num", TaskManager.getInstance().getDetailCount());
                jso.put("list_num", TaskManager.getInstance().getGoodsCount());
                jso.put("stay_duration", stayDuration);
                WlbStatisticHelper.onSelfDefinedEvent(ActivityTracker.getApplication(), jso);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.reportStayDuration();
        }
    }

    private void showTask(TaskData data) {
        if (view != null) {
            view.showTask(data);
        }
    }


    private void showGoods(Goods item) {
        if (view != null) {
            view.showGoods(item);
        }
    }


    /**
     * Detaches the view. Requests in flight still update imagesLoaded, recommendGoods and
     * TaskManager but call no view methods, and reportStayDuration switches to sending its own
     * event.
     */
    @Override
    public void onCallback() {
        view = null;
    }

    /**
     * A cached entry for goodsId is shown synchronously without a request; pageId and cursor are
     * used only on a cache miss.
     */
    void loadRecommendGoods(final String goodsId, int pageId, String cursor) {
        RecommendGoods cachedGoods = RecommendGoodsCache.getInstance().getGoods(goodsId);
        if (cachedGoods == null) {
            ServerApi.getRecommendByGoods(goodsId, pageId, cursor,
                    new BaseJsonCallback<CommonResponse<RecommendGoods>>() {
                        @Override
                        public void onSuccessResult(CommonResponse<RecommendGoods> response) {
                            if (response != null && response.getCode() == 200
                                    && response.getData() != null) {
                                recommendGoods = response.getData();
                                // Stamps the result with goodsId before saveRecommendGoods may
                                // store it.
                                recommendGoods.goodId = goodsId;
                                showRecommendList(recommendGoods.list);
                            } else {
                                // A non-200 code or missing data is reported the same way as a
                                // network error.
                                onRecommendFailed();
                            }
                        }

                        @Override
                        public void onErrorResponse(int code, String msg) {
                            onRecommendFailed();
                        }
                    });
        } else {
            recommendGoods = cachedGoods;
            showRecommendList(recommendGoods.list);
        }

    }

    private void showRecommendList(List<Goods> list) {
        if (view != null) {
            view.showRecommendList(list);
        }
    }

    private void onRecommendFailed() {
        if (view != null) {
            view.onRecommendFailed();
        }
    }

    private void showShop(String shopTitle, String shopPicUrl) {
        if (view != null) {
            view.showShop(shopTitle, shopPicUrl);
        }
    }

    /**
     * Stores whatever the field holds, from network or cache; before any load succeeds it is null,
     * and null is passed.
     */
    public void saveRecommendGoods() {
        RecommendGoodsCache.getInstance().setGoods(recommendGoods);
    }
}
