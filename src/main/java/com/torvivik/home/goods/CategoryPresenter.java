/*
 * Loads the category list for an ICategoryView, first from a JSON cache in shared preferences and
 * otherwise from the server, then filters and shows it. When caching is requested and the cache
 * holds a non-empty list, loadCategories shows it and returns; otherwise an RxJava Observable runs
 * the network check and request on the io scheduler and delivers results on the main thread. Fresh
 * data loses entries without a tag name, is written to the cache, and then goes through the same
 * showCategories path as cached data, which can also drop categories lacking second-level entries.
 * Every view call is null-guarded, so onCallback can clear the view while a request is pending.
 */
package com.torvivik.home.goods;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torvivik.base.Callback;
import com.torvivik.bean.CategoryData;
import com.torvivik.bean.CategoryModel;
import com.torvivik.common.SharedPrefs;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.network.RequestException;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.taglist.ICategoryView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

public class CategoryPresenter implements Callback {

    /**
     * Set by setView and cleared by onCallback; notifyCategories, notifyError and notifyFinish
     * each check it for null before use.
     */
    private ICategoryView view;

    public void setView(ICategoryView view) {
        this.view = view;
    }

    /**
     * @param needCache          是否使用缓存
     * @param needCheckTagSecond 需要检测二级分类
     */
    public void loadCategories(boolean needCache, boolean needCheckTagSecond) {
        List<CategoryModel> categoryModels = null;
        if (needCache) {
            // Cached lists were saved after removeInvalidTags ran, so they are shown without
            // repeating that filter.
            categoryModels = loadCachedCategories();
            // A null or empty cache falls through to the network request instead of showing an
            // empty list.
            if (null != categoryModels && !categoryModels.isEmpty()) {
                showCategories(categoryModels, needCheckTagSecond);
                return;
            }
        }

        // Offline, a non-200 code and missing data all end as the same RequestException, so the
        // observer shows the error view alike in every case.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            if (!HttpUtils.isNetworkAvailable()) {
                emitter.onError(new RequestException());
            } else {
                ServerApi.getCategoryList(new BaseJsonCallback<CommonResponse<CategoryData>>() {
                    @Override
                    public void onSuccessResult(CommonResponse<CategoryData> response) {
                        if (null != emitter) {
                            if (null == response || response.getCode() != 200 || response.getData() == null) {
                                emitter.onError(new RequestException());
                                return;
                            }
                            emitter.onNext(response.getData());
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onErrorResponse(int e, String errorMessage) {
                        if (null != emitter) {
                            emitter.onError(new RequestException());
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The observable is typed over Object, so the cast relies on the emitter
                        // only ever passing response.getData(), a CategoryData.
                        handleCategories((CategoryData) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The error view is paired with notifyFinish so the loading view is hidden
                        // on failure too.
                        notifyError();
                        notifyFinish();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleCategories(CategoryData categoryData) {
                        // A successful but empty response is handled like a failure: error view,
                        // then the loading view hidden.
                        if (null == categoryData || null == categoryData.list || categoryData.list.isEmpty()) {
                            notifyError();
                            notifyFinish();
                            return;
                        }
                        // Filtering runs before caching so the stored JSON never holds null
                        // entries or entries with an empty tag name.
                        removeInvalidTags(categoryData.list);
                        // Saved before the second-category filter, so the cache keeps categories
                        // with no second level and a later call with needCheckTagSecond false
                        // still shows them.
                        cacheCategories(categoryData.list);
                        showCategories(categoryData.list, needCheckTagSecond);
                    }
                });
    }

    private void showCategories(List<CategoryModel> categoryModels, boolean needCheckTagSecond) {
        // Filters in place, so the list passed in, including a freshly fetched categoryData.list,
        // loses these entries.
        if (needCheckTagSecond) {
            removeWithoutSecondCategory(categoryModels);
        }
        notifyCategories(categoryModels);
        notifyFinish();
    }

    private void removeInvalidTags(List<CategoryModel> categories) {
        if (null == categories || categories.isEmpty()) {
            return;
        }
        // Removal goes through the Iterator so the list can change during traversal without a
        // ConcurrentModificationException; for example [A with tag "x", null, B with an empty tag]
        // becomes [A].
        Iterator<CategoryModel> it = categories.iterator();
        while(it.hasNext()) {
            CategoryModel cat = it.next();
            if (null == cat || TextUtils.isEmpty(cat.tagName)) {
                it.remove();
            }
        }
    }

    private void removeWithoutSecondCategory(List<CategoryModel> tagList) {
        if (null == tagList || tagList.isEmpty()) {
            return;
        }
        Iterator<CategoryModel> it = tagList.iterator();
        while(it.hasNext()) {
            CategoryModel cat = it.next();
            // A category is kept only if getSecondCategory() is non-null and non-empty; null
            // entries are dropped too.
            if (null == cat || null == cat.getSecondCategory() || cat.getSecondCategory().isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Static so the cache can be read without a presenter; returns null when nothing is stored or
     * parsing throws, so callers must handle both null and an empty list.
     */
    public static List<CategoryModel> loadCachedCategories() {
        String strCache = SharedPrefs.getString("index_categorydata_sp", "key_index_category_list", "");
        List<CategoryModel> categoryModels = null;
        if (!TextUtils.isEmpty(strCache)) {
            try {
                categoryModels = JSON.parseArray(strCache, CategoryModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return categoryModels;
    }

    private void cacheCategories(List<CategoryModel> data) {
        // Empty lists are never written, so an earlier non-empty cache survives an empty update.
        if (null == data || data.isEmpty()) {
            return;
        }
        SharedPrefs.putString("index_categorydata_sp", "key_index_category_list", JSON.toJSONString(data));
    }

    private void notifyCategories(List<CategoryModel> data) {
        if (view != null) {
            view.showCategoryList(data);
        }
    }

    private void notifyError() {
        if (view != null) {
            view.showErrorView();
        }
    }

    private void notifyFinish() {
        if (view != null) {
            view.hideLoadingView();
        }
    }

    @Override
    public void onCallback() {
        // Only the view reference is dropped; results that arrive afterwards reach no view.
        view = null;
    }
}
