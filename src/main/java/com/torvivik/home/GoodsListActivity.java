/*
 * Shows a paged, sortable list of goods whose source URL, title, type and extra info arrive as
 * intent extras. onCreate wires the views, then loadFirstPage switches to LOADING and asks
 * GoodsPresenter for page 1. The presenter answers through showGoods, onError and onFinish, which
 * fill the shared goods list, adjust page and choose between list, empty and network-error views
 * through LoadState. Sort tabs, pull-to-refresh, load-more and the two EventBus user events all
 * end in requestGoodsPage. Scrolling reports visible goods IDs to TaskManager and toggles a
 * back-to-top button, and guide overlays follow a load depending on StateFlags and TaskManager.
 */
package com.torvivik.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.collect.StateFlags;
import com.torvivik.collect.TaskHelper;
import com.torvivik.collect.TaskManager;
import com.torvivik.common.ActivityUtils;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.home.callback.GoodsDataView;
import com.torvivik.home.goods.GoodsPresenter;
import com.torvivik.home.view.EmptyView;
import com.torvivik.home.view.GuideComponent;
import com.torvivik.loading.LoadingAnimation;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.StatusBarUtil;
import com.torvivik.view.CommonGoodsListView;
import com.torvivik.view.MaterialHeader;
import com.torvivik.view.RefreshListener;
import com.torvivik.view.callback.OnItemClickListener;
import com.torvivik.view.callback.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品列表页
 * 统计事件ID定义：
 * 下拉刷新
 * 数据类型：字符串s
 * ID例：activity_refresh_s
 * 推荐tab点击
 * 数据类型：字符串s
 * 例：activity_C_recommend_s
 * 销量tab点击
 * 数据类型：字符串s
 * 例：activity_C_sale_s
 * 价格tab点击
 * 数据类型：字符串s
 * 例：activity_C_price_s
 * 商品点击
 * 数据类型：字符串s
 * 例：activity_C_detail_s
 */
@Route(path = "/goods/list")
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, GoodsDataView,
        OnItemClickListener {
    /**
     * Handed with the hide value to setScrollStateListener; the hide threshold is kept one below
     * the show threshold, so 5 and 4.
     */
    private static final int SCROLL_SHOW_THRESHOLD = 5;
    private static final int SCROLL_HIDE_THRESHOLD = SCROLL_SHOW_THRESHOLD - 1;
    /**
     * Request modes are sent to the presenter and come back in onError and onFinish; they decide
     * whether goods is cleared first, how page moves and which loading indicator is stopped.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_PULL_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    /**
     * 数据类型
     */
    private String dataType;
    /**
     * 额外的数据信息
     */
    private String extraInfo;
    private String dataUrl;
    private String title;
    /**
     * 1-based index of the last requested page: both refresh modes reset it to 1, load-more raises
     * it and onError lowers it again after a failed load-more.
     */
    private int page = 1;
    /**
     * Sort code sent with each request: 0 recommended, 1 sales, 10 price ascending, 9 price
     * descending; updateSortTabs mirrors it on the tabs.
     */
    private int sortType = 0;
    /**
     * Goods gathered across pages; positions from the list view index into it for clicks and
     * exposure, and it is handed to goodsList.setData after each page.
     */
    private List<Goods> goods = new ArrayList<>();
    /**
     * Read from StateFlags at start; cleared when the top guide is dismissed or the screen is
     * destroyed.
     */
    private boolean needGuide = false;
    private LoadingAnimation loadingAnimation;
    private MaterialHeader header;
    private SmartRefreshLayout refreshLayout;
    private CommonGoodsListView goodsList;
    private TextView tvTitle;
    private EmptyView emptyView;
    private ImageView ivBack;
    private GoodsPresenter presenter;
    private ImageView ivGoTop;
    /**
     * Applied by updateStateViews; set by loadFirstPage, showGoods through updateViewState, and
     * onError.
     */
    private LoadState state = LoadState.NORMAL;
    private TextView tvRecommend;
    private View llPrice;
    private TextView tvPrice;
    private ImageView ivPrice;
    private TextView tvSales;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, GoodsListActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate sees it.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_title));
        EventBusUtil.register(this);
        readGuideFlag();
        // Order matters: views must exist before readIntentData sets the title and setListeners
        // attaches to them, and dataUrl must be read before loadFirstPage passes it to the
        // presenter.
        initViews();
        readIntentData();
        setListeners();
        updateSortTabs();
        // The first load passes forceGetRemote false, while sort changes and retries pass true;
        // what the flag changes is up to the presenter.
        loadFirstPage(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void readGuideFlag() {
        needGuide = StateFlags.getInstance().isShowGuide();
    }

    private void initViews() {
        tvRecommend = findViewById(R.id.tv_recommend);
        llPrice = findViewById(R.id.ll_price);
        tvPrice = findViewById(R.id.tv_price);
        ivPrice = findViewById(R.id.iv_price);
        tvSales = findViewById(R.id.tv_sales);

        refreshLayout = findViewById(R.id.srl_goods_list);
        // The cast assumes the layout's refresh header is a MaterialHeader; any other header type
        // throws ClassCastException here.
        header = (MaterialHeader) refreshLayout.getRefreshHeader();
        refreshLayout.setEnableRefresh(true);
        // Load-more starts off and is only switched on by showGoods when a response reports
        // hasNext.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setRefreshFooter(new RefreshListener(this));
        header.setProgressColors(new int[]{getResources().getColor(R.color.refresh_color)});
        goodsList = findViewById(R.id.goods_list);
        goodsList.setOnItemClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        emptyView = findViewById(R.id.v_empty);
        loadingAnimation = findViewById(R.id.loading);
        loadingAnimation.initViews();

        // The presenter reports back through this activity's GoodsDataView methods; onDestroy
        // calls its onCallback and drops the reference.
        presenter = new GoodsPresenter();
        presenter.setView(this);

        ivGoTop = findViewById(R.id.ivGoTop);
        ivGoTop.setOnClickListener(this);
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> finish());
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            // The statistic ID is a fixed prefix plus dataType, so dataType "s" gives
            // activity_refresh_s, as listed in the class comment.
            WlbStatisticHelper.onEvent("activity_refresh_" + dataType);
            requestGoods(MODE_PULL_REFRESH);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> requestGoods(MODE_LOAD_MORE));
        // Recommended and sales only reload when switching away from another sort; tapping the tab
        // that is already active does nothing.
        tvRecommend.setOnClickListener(view -> {
            // 0：推荐排序
            if (!isSortSelected(0)) {
                WlbStatisticHelper.onEvent("activity_C_recommend_" + dataType);
                sortType = 0;
                refreshSort();
            }
        });
        tvSales.setOnClickListener(view -> {
            // 1：销量排序
            if (!isSortSelected(1)) {
                WlbStatisticHelper.onEvent("activity_C_sale_" + dataType);
                sortType = 1;
                refreshSort();
            }
        });
        llPrice.setOnClickListener(view -> {
            WlbStatisticHelper.onEvent("activity_C_price_" + dataType);
            // 10：价格升序，9：价格降序，两者切换
            if (sortType == 10) {
                sortType = 9;
            } else {
                sortType = 10;
            }
            refreshSort();
        });
        goodsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Exposure is reported only once scrolling comes to rest, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }
        });
        goodsList.setScrollStateListener(new ScrollStateListener() {
            @Override
            public void onScrollUp() {
                showGoTopButton();
            }

            @Override
            public void onScrollDown() {
                hideGoTopButton();
            }

        }, SCROLL_SHOW_THRESHOLD, SCROLL_HIDE_THRESHOLD);

        // Tapping the empty or error view forces a fresh load of page 1 in the current sort.
        emptyView.setOnEmptyClickListener(
                () -> retryLoad()
        );
    }

    /**
     * Visibility is only written when it actually changes, so repeated scroll-up callbacks leave
     * an already visible button alone.
     */
    private void showGoTopButton() {
        int visibility = ivGoTop.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            ivGoTop.setVisibility(View.VISIBLE);
        }
    }

    private void hideGoTopButton() {
        if (ivGoTop.getVisibility() == View.VISIBLE) {
            ivGoTop.setVisibility(View.GONE);
        }
    }

    /**
     * A missing extra leaves its field null; string concatenation then turns a null dataType into
     * the text "null" inside every statistic ID.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        dataUrl = intent.getStringExtra("data_url");
        title = intent.getStringExtra("data_title");
        tvTitle.setText(title);
        dataType = intent.getStringExtra("data_type");
        extraInfo = intent.getStringExtra("extra_info");
    }

    /**
     * Does nothing once needGuide is cleared; otherwise the overlay is shown 300 ms later through
     * the base class's delayed post.
     */
    private void showListGuide() {
        if (needGuide) {
            postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopGuide();
                }
            }, 300);
        }
    }

    /**
     * 展示顶部蒙层
     */
    private void showTopGuide() {
        // Highlights the whole goods list with square, unpadded bounds at alpha 180, dismissing
        // itself on touch while not letting outside touches through.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(goodsList)
                .setTargetViewId(R.id.goods_list)
                .setAlpha(180)
                .setHighTargetCorner(0)
                .setHighTargetPaddingLeft(0)
                .setHighTargetPaddingTop(0)
                .setHighTargetPaddingRight(0)
                .setHighTargetPaddingBottom(0)
                .setAutoDismiss(true)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Dismissal ends the list guide for this screen and opens the task page, but only
                // when TaskManager is not in its background state, the same check onFinish uses to
                // choose between the item guide and the task page.
                needGuide = false;
                if (!TaskManager.getInstance().isBackground()) openTaskPage();
            }
        });
        builder.addComponent(new GuideComponent(R.drawable.goods_list_up_tip, 5, 16, 0, -50));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(this);
    }


    /**
     * 选中排序的item
     */
    private void updateSortTabs() {
        // Exactly one tab is selected for each known code; the price arrow shows down for 9, up
        // for 10 and neutral otherwise, while an unknown code leaves the tabs as they were.
        switch (sortType) {
            case 0:
                tvRecommend.setSelected(true);
                tvSales.setSelected(false);
                tvPrice.setSelected(false);
                ivPrice.setImageResource(R.drawable.details_arrow_normal);
                break;
            case 1:
                tvRecommend.setSelected(false);
                tvSales.setSelected(true);
                tvPrice.setSelected(false);
                ivPrice.setImageResource(R.drawable.details_arrow_normal);
                break;
            case 9:
                tvRecommend.setSelected(false);
                tvSales.setSelected(false);
                tvPrice.setSelected(true);
                ivPrice.setImageResource(R.drawable.details_arrow_lower);
                break;
            case 10:
                tvRecommend.setSelected(false);
                tvSales.setSelected(false);
                tvPrice.setSelected(true);
                ivPrice.setImageResource(R.drawable.details_arrow_up);
                break;
            default:
                break;
        }
    }

    private void updateStateViews() {
        // LOADING hides the list, refresh layout and empty view alike; NETWORK_ERROR and EMPTY
        // share the empty view, whose content was set beforehand by showNetError or showEmpty.
        switch (state) {
            case LOADING:
                refreshLayout.setVisibility(View.GONE);
                goodsList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case NORMAL:
                refreshLayout.setVisibility(View.VISIBLE);
                goodsList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
            case EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                goodsList.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Scroll position and tabs are reset before a forced reload of page 1, so pages fetched under
     * the previous sort are dropped.
     */
    private void refreshSort() {
        //全部重新请求第一页吧
        hideGoTopButton();
        scrollToTop();
        updateSortTabs();
        retryLoad();
    }

    /**
     * Visible positions index into goods; if the last one is past the end of goods or the first is
     * negative, the whole range is skipped rather than clipped. Example: positions 2 to 7 with 10
     * goods add the IDs of items 2 through 7, leaving out IDs TaskManager already holds.
     */
    private void reportExposure() {
        //记录当前可见的商品
        if (goodsList != null) {
            int firstPos = goodsList.getFirstVisiblePosition();
            int lastPos = goodsList.getLastVisiblePosition();
            List<Goods> echoedGoods = goods;
            if (echoedGoods != null && lastPos < echoedGoods.size() && firstPos >= 0) {
                for (int i = firstPos; i <= lastPos; i++) {
                    Goods itemGoods = echoedGoods.get(i);
                    if (!TaskManager.getInstance().containsGoodsId(itemGoods.getGoodsId())) {
                        TaskManager.getInstance().addGoodsId(itemGoods.getGoodsId());
                    }
                }
            }
        }
    }


    /**
     * show任务页
     */
    private void openTaskPage() {
        // Stamps TaskManager's session start with the base class's elapsed time before handing off
        // to TaskHelper.
        TaskManager.getInstance().setSessionStartTime(getElapsedTime());
        TaskHelper.sendOneTaskInfo(this, 3);
    }

    /**
     * 请求接口
     */
    public void requestGoods(int mode) {
        // Entry point for pull-refresh, load-more and both EventBus handlers; it never forces a
        // remote fetch.
        requestGoodsPage(mode, false);
    }

    /**
     * 按模式请求商品数据
     */

    public void requestGoodsPage(int mode, boolean forceGetRemote) {
        // Only MODE_REFRESH empties goods up front, so if it fails nothing remains and onError
        // shows the network error; pull-refresh keeps the old items until page 1 replaces them in
        // showGoods.
        if (mode == MODE_REFRESH) {
            goods.clear();
        }
        // Load-more pre-increments, so page 3 becomes 4 and 4 is requested; every other mode asks
        // for page 1.
        page = mode == MODE_LOAD_MORE ? ++page : 1;
        // The presenter is null only after onDestroy, when requests are silently skipped.
        if (presenter != null) {
            presenter.loadGoods(dataUrl, sortType, page, mode, forceGetRemote);
        }
    }


    /**
     * 展示第一个商品的引导
     */
    private void showFirstItemGuide() {
        // After 300 ms the overlay targets child 0, the first item view on screen, not necessarily
        // goods[0]; it stays until touched outside, then StateFlags' flag B is set, which
        // onDestroy clears.
        if (goodsList != null) {
            goodsList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (goodsList.getChildCount() >= 1) {
                        View view = goodsList.getChildAt(0);
                        if (view != null) {
                            GuideBuilder builder = new GuideBuilder();
                            builder.setTargetView(view)
                                    .setAlpha(180)
                                    .setHighTargetCorner(0)
                                    .setHighTargetPaddingLeft(0)
                                    .setHighTargetPaddingTop(0)
                                    .setHighTargetPaddingRight(-5)
                                    .setHighTargetPaddingBottom(-5)
                                    .setAutoDismiss(false)
                                    .setOutsideTouchable(true);
                            builder.addComponent(new GuideComponent(R.drawable.guide_goods_detail_tip, 4, 16, 0, -40));
                            Guide guide = builder.createGuide();
                            guide.setShouldCheckLocInWindow(true);
                            guide.show(GoodsListActivity.this);
                            StateFlags.getInstance().setFlagB(true);
                        }
                    }
                }
            }, 300);
        }
    }


    /**
     * 强制的重新拉取
     */

    private void retryLoad() {
        loadFirstPage(true);
    }

    /**
     * Shared by the first load and forced reloads: switch to LOADING, start the animation, hide
     * the content, then request page 1 in MODE_REFRESH, which also clears goods.
     */
    private void loadFirstPage(boolean forceGetRemote) {
        state = LoadState.LOADING;
        if (loadingAnimation != null) loadingAnimation.startAnimation();
        updateStateViews();
        requestGoodsPage(MODE_REFRESH, forceGetRemote);
    }


    /**
     * 加载完成，隐藏各种加载中的状态
     */
    private void handleLoadComplete(int mode) {
        // Each mode stops only its own indicator: the loading animation for MODE_REFRESH, the
        // header for pull-refresh and the footer for load-more; 0 means no extra delay.
        switch (mode) {
            case MODE_REFRESH:
                if (loadingAnimation != null) loadingAnimation.stopAnimation();
                break;
            case MODE_PULL_REFRESH:
                if (refreshLayout != null) refreshLayout.finishRefresh(0);
                break;
            case MODE_LOAD_MORE:
                if (refreshLayout != null) refreshLayout.finishLoadMore(0);
                break;
            default:
                break;
        }
        // Re-applies the visibility for whatever state is current.
        updateStateViews();
    }

    @Override
    public void onItemClick(int position) {
        // Clicks are ignored on an unusable activity or at a position outside goods, such as a
        // stale position after a refresh cleared the list.
        if (ActivityUtils.isUnusable(this)) return;
        if (position > goods.size() - 1) return;
        if (position < 0) return;
        WlbStatisticHelper.onEvent("activity_C_detail_" + dataType);
        Goods clickGood = goods.get(position);
        if (clickGood != null) {
            // Copies the screen-level extra onto the item only when the item has none; this
            // changes the Goods object held in goods itself.
            if (TextUtils.isEmpty(clickGood.extraInfo) && !TextUtils.isEmpty(extraInfo)) {
                clickGood.extraInfo = extraInfo;
            }
        }
        GoodsDetailActivity.startWithGoods(this, clickGood, dataType);
    }

    @Override
    public void showGoods(GoodsData t) {
        if (ActivityUtils.isUnusable(this)) return;
        if (goodsList == null || refreshLayout == null) return;

        if (t != null) {
            List<Goods> result = t.getList();
            if (result != null && !result.isEmpty()) {
                // Exposure for the new page is reported on a later main-thread turn, and only
                // while the screen is resumed.
                if (resumed) {//view 可见时候 自动处理
                    postRunnable(() -> reportExposure());
                }
                // Page 1 replaces the list, which covers pull-refresh since it does not clear
                // beforehand; later pages append. Example: 40 shown, pull-refresh returns 20,
                // leaving 20.
                if (page == 1 && !goods.isEmpty()) {
                    goods.clear();
                }
                goods.addAll(result);
                goodsList.setData(goods);
            } else {
                //没数据了
                if (page != 1) {
                    // An empty page after the first only shows a toast; an empty page 1 keeps
                    // whatever goods already holds.
                    showNoMoreToast();
                }
            }
            // Load-more follows the response's hasNext flag; a null response switches it off.
            refreshLayout.setEnableLoadMore(t.isHasNext());
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        // updateViewState picks EMPTY or NORMAL from goods and then applies it.
        updateViewState();
    }

    @Override
    public void onError(int mode) {
        if (ActivityUtils.isUnusable(this)) return;
        if (mode == MODE_LOAD_MORE) {
            page--; // the page that failed is asked for again by the next load-more
        }
        // A failed first-page load, or any failure with nothing on screen, shows the full error
        // view; otherwise the list stays and a toast appears. Example: load-more for page 4 fails
        // with 60 items shown, page drops back to 3 and the list is kept.
        if (mode == MODE_REFRESH || goods.isEmpty()) {
            emptyView.showNetError();
            state = LoadState.NETWORK_ERROR;
        } else {
            state = LoadState.NORMAL;
            showToast(R.string.network_request_failed);
        }
        updateStateViews();
    }

    @Override
    public void onFinish(int mode) {
        if (ActivityUtils.isUnusable(this)) return;
        handleLoadComplete(mode);
        // If TaskManager is in its background state, that flag is cleared and the first-item guide
        // is shown, but only while hasGuideDay is false, with markGuideDay called first; otherwise
        // the task page opens after every load unless the list guide is pending, whose dismissal
        // opens it instead.
        if (TaskManager.getInstance().isBackground()) {
            TaskManager.getInstance().setBackground(false);
            if (!TaskManager.getInstance().hasGuideDay()) {
                TaskManager.getInstance().markGuideDay();
                //引导用户点击商品
                showFirstItemGuide();
            }
        } else if (!needGuide) {
            openTaskPage();
        }
        // Runs after every finished load but does nothing once needGuide has been cleared.
        showListGuide();
    }

    /**
     * 更新页面的状态
     */
    public void updateViewState() {
        // No goods means EMPTY with the empty message shown; otherwise NORMAL.
        if (goods.isEmpty()) {
            emptyView.showEmpty();
            state = LoadState.EMPTY;
        } else {
            state = LoadState.NORMAL;
        }
        updateStateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the user events from calling requestGoods on a destroyed screen; the
        // guide flags are also reset in StateFlags.
        EventBusUtil.unregister(this);
        StateFlags.getInstance().setFlagB(false);
        StateFlags.getInstance().setShowGuide(false);
        needGuide = false;
        if (loadingAnimation != null) {
            loadingAnimation.release();
        }

        if (goodsList != null) {
            goodsList.removeAllViews();
            goodsList.release();
            // Other methods check goodsList for null, so list callbacks arriving after this point
            // return early.
            goodsList = null;
            goods.clear();
        }

        if (presenter != null) {
            // With presenter nulled, requestGoodsPage sends no further requests.
            presenter.onCallback();
            presenter = null;
        }

        if (emptyView != null) {
            emptyView.setOnEmptyClickListener(null);
        }
    }

    /***
     * 返回到0的位置
     */
    private void scrollToTop() {
        if (goodsList != null) {
            // The scroll is posted to the list's queue and re-checks goodsList and the activity
            // when it runs, since onDestroy may have nulled the list in the meantime.
            goodsList.post(() -> {
                if (goodsList == null || ActivityUtils.isUnusable(this)) return;
                goodsList.scrollToPosition(0);
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back-to-top button is registered with this listener; it scrolls to the top and
        // hides itself.
        switch (v.getId()) {
            case R.id.ivGoTop:
                scrollToTop();
                hideGoTopButton();
                break;
            default:
                break;
        }
    }

    /***
     * 无更多数据的提示
     */
    private void showNoMoreToast() {
        showToast(R.string.no_more_goods);
    }

    /**
     * Screen states that updateStateViews maps to view visibility; EMPTY and NETWORK_ERROR differ
     * only in the empty view's content.
     */
    enum LoadState {
        LOADING,
        NORMAL,
        EMPTY,
        NETWORK_ERROR
    }

    /**
     * True when checkSort equals the current code, so the price tab's two codes 9 and 10 are never
     * both selected.
     */
    private boolean isSortSelected(int checkSort) {
        return sortType == checkSort;
    }

    /**
     * A user-type change reloads page 1 in pull-refresh mode, without the full loading state;
     * onFinish then calls finishRefresh on the header even though no pull happened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUserTypeUpdate(UpdateUserTypeEvent event) {
        if (ActivityUtils.isUnusable(this)) return;
        requestGoods(MODE_PULL_REFRESH);
    }

    /**
     * 用户登录和退出 刷新商品的状态
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUpdateUserInfoEvent(UpdateUserInfoEvent updateUserInfoEvent) {
        // Login and logout reload page 1 the same way as a user-type change, without forcing a
        // remote fetch.
        if (ActivityUtils.isUnusable(this)) return;
        requestGoods(MODE_PULL_REFRESH);
    }
}
