/*
 * Loads home-page data from several endpoints and spreads it to a BannerView, shared managers, a
 * disk cache and the event bus. loadIndexData handles the index payload: view update, popup
 * managers, cache, three events, float banners and the top background. loadHomeBanners also starts
 * a separate display-window request. Float banners are prefetched as images and shown only if the
 * managed banner is unchanged when the download finishes. Each view call checks for null, so
 * callbacks after onCallback touch only shared state.
 */
package com.torvivik.home.goods;

import android.text.TextUtils;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.torvivik.base.Callback;
import com.torvivik.bean.ActBanner;
import com.torvivik.bean.DisplayWindowBean;
import com.torvivik.bean.FloatBanner;
import com.torvivik.bean.FocusBanner;
import com.torvivik.bean.HomeBannerData;
import com.torvivik.bean.HomeSearchKeyWordData;
import com.torvivik.bean.IndexData;
import com.torvivik.bean.NewSpecialBanner;
import com.torvivik.bean.SearchKeyWord;
import com.torvivik.bean.TopBanner;
import com.torvivik.banner2.FloatBannerManager;
import com.torvivik.collect.UnionHelper;
import com.torvivik.event.NewUserDialogEvent;
import com.torvivik.event.ShowFullScreenBannerEvent;
import com.torvivik.event.UpdateUserBannerEvent;
import com.torvivik.home.banner.manager.FullScreenBannerDialogManager;
import com.torvivik.home.banner.manager.NewUserDialogManager;
import com.torvivik.home.callback.BannerView;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.home.search.SearchKeyWordManager;
import com.torvivik.image.ImageLoader;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.util.EventBusUtil;

import java.util.List;

/**
 * 首页Banner及弹框相关接口
 */
public class IndexPresenter implements Callback {

    private BannerView view;

    public void attachView(BannerView view) {
        this.view = view;
    }

    public void loadIndexData() {
        // The first argument is 1 when UnionHelper reports that a union login is needed for the
        // application, and 0 otherwise.
        ServerApi.getIndexData(UnionHelper.needsUnionLogin(ActivityTracker.getApplication()) ? 1 : 0, new BaseJsonCallback<CommonResponse<IndexData>>() {
            @Override
            public void onSuccessResult(CommonResponse<IndexData> result) {

                if (result != null && result.getCode() == 200 && result.getData() != null) {
                    final IndexData indexData = result.getData();
                    showIndexData(indexData);
                    if (indexData != null) {
                        // The popup banners reach both managers before NewUserDialogEvent and
                        // ShowFullScreenBannerEvent are posted below.
                        FullScreenBannerDialogManager.fromRegistry().setBanner(indexData.FullScreenPopup);
                        NewUserDialogManager.fromRegistry().setBanner(indexData.newUserPopup);
                    }
                    //保存缓存
                    HomeDataCache.getInstance().saveIndexData(ActivityTracker.getApplication(), indexData);
                    EventBusUtil.postEvent(new NewUserDialogEvent());
                    EventBusUtil.postEvent(new UpdateUserBannerEvent());
                    EventBusUtil.postEvent(new ShowFullScreenBannerEvent());
                    //缓存浮动广告数据，尝试预加载，准备显示浮窗广告
                    if (indexData != null) {
                        // The shared manager's float banners are replaced first, and
                        // loadFloatBanner then reads entry 1 from it.
                        cacheFloatBanners(indexData.floatBanner);
                    }
                    loadFloatBanner();
                    if (indexData != null) {
                        showHomeTopBackground(indexData.homeTopBackground);
                    }
                }
            }

            @Override
            public void onErrorResponse(int i, String s) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // showLoadError runs from the onFinish hook, outside the success branch, so
                // showNoBanner is sent whenever the base callback calls onFinish.
                showLoadError();
            }
        });

    }


    private void cacheFloatBanners(List<FloatBanner> banners) {
        FloatBannerManager.getInstance().setBanners(banners);
    }

    private void loadFloatBanner() {
        // Uses the banner at key 1 of FloatBannerManager, and returns if it is absent or has no
        // picture URL.
        final FloatBanner floatBanner = FloatBannerManager.getInstance().getBanner(1);
        if (floatBanner == null || TextUtils.isEmpty(floatBanner.getPicUrl())) {
            return;
        }
        ImageLoader.prefetch(floatBanner.getPicUrl(), new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // Re-reads the managed banner once the download finishes. If a later index
                // response replaced it in the meantime, equals fails and the older banner is not
                // shown.
                FloatBanner currentBanner = FloatBannerManager.getInstance().getBanner(1);
                //判断预下载完成后，再次验证下数据是否存在一致
                if (currentBanner != null && currentBanner.equals(floatBanner)) { //显示
                    showFloatBanner(currentBanner);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
            }
        });
    }


    public void loadSearchKeyWords() {
        ServerApi.getSearchWordList(new BaseJsonCallback<CommonResponse<HomeSearchKeyWordData>>() {
            @Override
            public void onSuccessResult(CommonResponse<HomeSearchKeyWordData> result) {
                if (result != null && 200 == result.getCode() && result.getData() != null) {
                    List<SearchKeyWord> list = result.getData().getList();
                    // A missing or empty list returns early, keeping whatever keywords
                    // SearchKeyWordManager already holds.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // The manager stores and persists the words before view.scheduleDelay is
                    // called.
                    SearchKeyWordManager.getInstance().setKeyWords(list);
                    showSearchKeyWords();
                }
            }

            @Override
            public void onErrorResponse(int i, String s) {
            }
        });
    }

    public void loadHomeBanners() {
        ServerApi.getBannerList(new BaseJsonCallback<CommonResponse<HomeBannerData>>() {
            @Override
            public void onSuccessResult(CommonResponse<HomeBannerData> result) {
                // Data is checked separately here: a 200 with null data returns before anything is
                // cached or shown.
                if (result != null && 200 == result.getCode()) {
                    HomeBannerData data = result.getData();
                    if (data == null) {
                        return;
                    }
                    // The raw response is cached before any section is shown; the top, focus and
                    // act banners are each forwarded only when present.
                    HomeDataCache.getInstance().saveHomeBannerData(ActivityTracker.getApplication(), data);
                    TopBanner topBanner = data.getTopBanner();
                    if (topBanner != null) {
                        showTopBanner(topBanner);
                    }
                    FocusBanner focusBanner = data.getFocusBanner();
                    if (focusBanner != null) {
                        showFocusBanner(focusBanner);
                    }
                    ActBanner actBanner = data.getActBanner();
                    if (actBanner != null) {
                        showActBanner(actBanner);
                    }
                    NewSpecialBanner specialBanner = data.getSpecialBanner();
                    // The special banner is forwarded even when null.
                    showSpecialBanner(specialBanner);


                }
            }

            @Override
            public void onErrorResponse(int i, String s) {
            }
        });
        // Issued right after the banner request is queued, without waiting for its response, so
        // the two replies can arrive in either order.
        loadDisplayWindow();

    }


    private void loadDisplayWindow() {
        ServerApi.getWindowBanner(new BaseJsonCallback<CommonResponse<DisplayWindowBean>>() {
            @Override
            public void onSuccessResult(CommonResponse<DisplayWindowBean> result) {
                // result.getData() is passed on even when it is null.
                if (view != null && result != null && result.getCode() == 200) {
                    view.showBanner(result.getData());
                }
            }

            @Override
            public void onErrorResponse(int i, String s) {
            }
        });
    }

    /**
     * Passes the whole index payload to the view's showBanner overload for IndexData.
     */
    private void showIndexData(IndexData indexData) {
        if (view != null) {
            view.showBanner(indexData);
        }
    }

    private void showFloatBanner(FloatBanner banner) {
        if (view != null) {
            view.showBanner(banner);
        }
    }

    private void showSearchKeyWords() {
        if (view != null) {
            view.scheduleDelay();
        }
    }

    private void showHomeTopBackground(String url) {
        if (view != null) {
            view.showTitle(url);
        }
    }

    private void showLoadError() {
        if (view != null) {
            view.showNoBanner();
        }
    }

    /**
     * Like the other three package-private section methods, this goes to the BannerView.showBanner
     * overload picked by the argument type.
     */
    void showTopBanner(TopBanner banner) {
        if (view != null) {
            view.showBanner(banner);
        }
    }


    void showFocusBanner(FocusBanner banner) {
        if (view != null) {
            view.showBanner(banner);
        }
    }


    void showActBanner(ActBanner banner) {
        if (view != null) {
            view.showBanner(banner);
        }
    }


    void showSpecialBanner(NewSpecialBanner banner) {
        if (view != null) {
            view.showBanner(banner);
        }
    }


    @Override
    public void onCallback() {
        // With the view dropped, every show method becomes a no-op.
        if (view != null) {
            view = null;
        }
    }
}
