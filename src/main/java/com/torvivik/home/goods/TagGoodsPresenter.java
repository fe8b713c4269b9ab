/*
 * Loads category tags and paged goods lists for the home feed and reports the results to an
 * IndexView. loadTags wraps the tag request in an RxJava Observable that is subscribed on the io
 * scheduler and observed on the main thread. Cleaned tags of the default type are only cached in
 * SharedPrefs, while tags of other types are shown. When offline, loadGoods reports at once or
 * after 500 ms; otherwise it requests a page and signals completion from onFinish. attachView must
 * run first, because it creates the main-looper Handler that the delayed path uses.
 */
package com.torvivik.home.goods;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torvivik.base.Callback;
import com.torvivik.bean.GoodsData;
import com.torvivik.bean.Tag;
import com.torvivik.bean.TagData;
import com.torvivik.common.SharedPrefs;
import com.torvivik.home.callback.IndexView;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.network.RequestException;
import com.torvivik.sdknet.CommonResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

public class TagGoodsPresenter implements Callback {

    private IndexView view;
    /**
     * Tag type whose results are persisted instead of displayed.
     */
    public static final int TYPE_DEFAULT = 0;
    private Handler handler;

    public void attachView(IndexView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }

    public void loadTags(final int tagType) {
        Observable.create(new ObservableOnSubscribe<TagData>() {
            @Override
            public void subscribe(final ObservableEmitter<TagData> emitter) throws Exception {
                ServerApi.getChildTags(tagType,
                        new BaseJsonCallback<CommonResponse<TagData>>() {
                            @Override
                            public void onSuccessResult(CommonResponse<TagData> result) {
                                // Success emits the data and completes. A non-200 code or missing
                                // data becomes a RequestException, which the observer turns into
                                // showTagError.
                                if (emitter != null) {
                                    if (result != null && result.getCode() == 200 && result.getData() != null) {
                                        emitter.onNext(result.getData());
                                        emitter.onComplete();
                                    } else {
                                        emitter.onError(new RequestException());
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(int errorNo, String strMsg) {
                                if (emitter != null) {
                                    // Transport errors take the same onError path as bad
                                    // responses.
                                    emitter.onError(new RequestException());
                                }
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(TagData tagData) {
                        handleTagData(tagData);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showTagError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    // A null payload counts as an error. Otherwise, invalid entries are removed in
                    // place first, so neither the cached JSON nor the shown list contains them.
                    public void handleTagData(TagData tagData) {
                        if (tagData != null) {
                            List<Tag> tags = tagData.list;
                            removeInvalidTags(tags);
                            // For example, tagType 0 writes the filtered list to preferences and
                            // leaves the view alone, while tagType 3 sends it to view.showTags.
                            if (tagType == TYPE_DEFAULT) {
                                cacheTags(tags);
                            } else {
                                showTags(tags);
                            }
                        } else {
                            showTagError();
                        }
                    }
                });

    }

    public void loadGoods(final int tagType, final int tagId,
                          final int page, boolean useDelay, String pageToken) {
        // Offline makes the same two calls as a failed request: showLoading, then
        // showLoadComplete, both with the page number. When useDelay is true, they are deferred
        // 500 ms on the main thread.
        if (!HttpUtils.isNetworkAvailable()) {
            if (useDelay) {
                handler.postDelayed(() -> {
                    showLoading(page);
                    showLoadComplete(page);
                }, 500);
            } else {
                showLoading(page);
                showLoadComplete(page);
            }
        } else {
            // pageToken is passed to the request unchanged.
            ServerApi.getTagList(tagType, tagId, pageToken,
                    new BaseJsonCallback<CommonResponse<GoodsData>>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Completion for the page is reported from this hook, separately from
                            // the result handling below.
                            showLoadComplete(page);
                        }

                        @Override
                        public void onSuccessResult(CommonResponse<GoodsData> result) {
                            // A null response, a non-200 code or missing data is handled like a
                            // transport error: showLoading for the page.
                            if (result == null || result.getCode() != 200 || result.getData() == null) {
                                //防空校验
                                showLoading(page);
                            } else {
                                // showGoods receives tagId. Afterwards, hasNext false leads to
                                // showNoMoreData (view.showSkeleton), and hasNext true leads to
                                // showLoadMoreError (view.hideSkeleton).
                                showGoods(result.getData(), tagId);
                                if (!result.getData().hasNext) {
                                    showNoMoreData();
                                } else {
                                    showLoadMoreError();
                                }
                            }
                        }


                        @Override
                        public void onErrorResponse(int errorNo, String strMsg) {
                            showLoading(page);

                        }
                    });
        }
    }

    /**
     * Filters the caller's list in place through its iterator, dropping null tags, ids of 0 or
     * below and empty names. For example, ids 5, 0 and 7 named "a", "b" and "" leave only id 5.
     */
    private void removeInvalidTags(List<Tag> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }

        Iterator<Tag> it = tags.iterator();
        while (it.hasNext()) {
            Tag tag = it.next();
            if (tag == null || tag.tagId <= 0 || TextUtils.isEmpty(tag.tagName)) {
                it.remove();
            }
        }
    }

    private void showTags(List<Tag> tags) {
        if (view != null) {
            view.showTags(tags);
        }
    }

    private void cacheTags(List<Tag> tags) {
        if (tags != null && !tags.isEmpty()) {
            // Stored as JSON under key_index_tag_list in the index_tagdata_sp preferences; a null
            // or empty list leaves the previous value in place.
            SharedPrefs.putString("index_tagdata_sp", "key_index_tag_list", JSON.toJSONString(tags));
        }
    }

    private void showTagError() {
        if (view != null) {
            view.onRefresh();
        }
    }

    private void showGoods(GoodsData goodsData, int tagType) {
        if (view != null) {
            view.showGoods(goodsData, tagType);
        }
    }

    /**
     * Forwards the value it receives, which is the page number from loadGoods, to
     * view.showTagCount.
     */
    private void showLoading(int tagType) {
        if (view != null) {
            view.showTagCount(tagType);
        }
    }

    private void showPageError(int tagType) {
        if (view != null) {
            view.setTab(tagType);
        }
    }

    //加载完成
    private void showLoadComplete(int tagType) {
        if (view != null) {
            view.showPage(tagType);
        }
    }

    //没有更多了
    private void showNoMoreData() {
        if (view != null) {
            view.showSkeleton();
        }
    }

    private void showLoadMoreError() {
        if (view != null) {
            view.hideSkeleton();
        }
    }

    @Override
    public void onCallback() {
        // Detaching makes each show method a no-op; a delayed offline task still runs but finds no
        // view.
        view = null;
    }


}
