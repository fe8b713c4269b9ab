/*
 * Shows a paged product list for one tag and reloads it from page 1 whenever a sort tab, the
 * coupon switch or the empty view is tapped. Every request goes through loadPage into
 * TagListPresenter.fetchGoods. The presenter answers through onGoodsSelected with data,
 * onTabSelected on failure and onPageChanged, which ends the loading indicator that matches the
 * request. The fields page, sortType, state and goodsList carry the query and the screen state
 * between these steps. Ids of visible goods are recorded in TaskManager after scrolling stops or
 * after new data arrives while the activity is resumed.
 */
package com.torvivik.taglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.collect.TaskManager;
import com.torvivik.common.ActivityUtils;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.home.view.EmptyView;
import com.torvivik.loading.LoadingAnimation;
import com.torvivik.taglist.goods.TagGoodsListener;
import com.torvivik.util.StatusBarUtil;
import com.torvivik.view.CommonGoodsListView;
import com.torvivik.view.MaterialHeader;
import com.torvivik.view.RefreshListener;
import com.torvivik.view.callback.OnItemClickListener;
import com.torvivik.view.callback.ScrollStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 二级目录的商品列表
 */

public class SecondGoodsListActivity extends BaseActivity implements View.OnClickListener, TagGoodsListener, OnItemClickListener {

    private static final int SPAN_COUNT = 4;
    private static final int SPAN_COUNT_WIDE = 5;

    private static final String CATEGORY_CODE = "c";
    /**
     * Source codes passed through loadPage to the presenter and back into the callbacks: 0 is the
     * first full-screen load, 1 a pull-to-refresh and 2 a load-more. FIRST_PAGE_INDEX doubles as
     * the first-load code, while page numbers start at FIRST_PAGE_INDEX + 1, that is 1.
     */
    private static final int FIRST_PAGE_INDEX = 0;
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = 2;

    private ImageView backButton;
    private CommonGoodsListView goodsListView;

    private TextView recommendText;
    private View priceLayout;
    private ImageView priceArrow;
    private TextView priceText;
    private TextView salesText;
    private CheckBox couponSwitch;

    private EmptyView emptyView;
    private LoadingAnimation loadingView;
    private SmartRefreshLayout refreshLayout;
    private MaterialHeader refreshHeader;
    private TextView titleText;
    private ImageView goTopButton;

    private TagListPresenter presenter;

    /** 标签id */
    private int tagId = 0;
    /** 标签名 */
    private String dataTitle;
    /** 当前页 */
    private int page = 1;
    /** 排序方式 */
    private int sortType = 0;
    /** 页面状态 */
    private ListState state = ListState.NORMAL;
    /** 展示的商品列表 */
    private List<Goods> goodsList = new ArrayList<>();

    /**
     * 启动页面
     * @param context 环境
     * @param tagId 标签id
     * @param title 标题
     */
    public static void start(Context context, int tagId, String title) {
        // The extra keys must match the ones readIntent reads back; a missing tag id later falls
        // back to 0.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag_id", tagId);
        params.put("data_title", title);
        ActivityUtils.startActivityWithExtras(context, SecondGoodsListActivity.class, params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base onCreate reads from it already sees
        // true.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_activity_goods_list);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_title));
        // Order matters: views are looked up first, readIntent needs titleText and sets tagId, and
        // showLoading then sends the first request with that tagId and the default sort 0, without
        // delay.
        initViews();
        readIntent();
        bindListeners();
        updateTabs();
        showLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void initViews() {
        recommendText = (TextView) findViewById(R.id.tv_recommend);
        priceLayout = findViewById(R.id.ll_price);
        priceText = (TextView) findViewById(R.id.tv_price);
        priceArrow = (ImageView) findViewById(R.id.iv_price);
        salesText = (TextView) findViewById(R.id.tv_sales);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_goods_list);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        // Load-more stays off until a response reports a next page; onGoodsSelected switches it on
        // from data.isHasNext().
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setRefreshFooter(new RefreshListener(this));
        refreshHeader.setProgressColors(new int[] { getResources().getColor(R.color.refresh_color) });
        goodsListView = (CommonGoodsListView) findViewById(R.id.goods_list);
        goodsListView.setOnItemClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        emptyView = (EmptyView) findViewById(R.id.v_empty);
        loadingView = (LoadingAnimation) findViewById(R.id.loading);
        loadingView.initViews();
        couponSwitch = (CheckBox) findViewById(R.id.coupon_switch);
        // The presenter reports back to this activity through the TagGoodsListener callbacks.
        presenter = new TagListPresenter();
        presenter.setListener(this);
        goTopButton = (ImageView) findViewById(R.id.ivGoTop);
        goTopButton.setOnClickListener(this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> {
            finish();
        });
        refreshLayout.setOnRefreshListener(layout -> loadPage(REFRESH));
        refreshLayout.setOnLoadMoreListener(layout -> loadPage(LOAD_MORE));
        recommendText.setOnClickListener(v -> {
            // Recommend and sales reload only when they are not already the current sort, so
            // tapping the active tab does nothing.
            if (!isSortSelected(0)) {
                sortType = 0;
                applySort();
            }
        });
        salesText.setOnClickListener(v -> {
            if (!isSortSelected(1)) {
                sortType = 1;
                applySort();
            }
        });
        priceLayout.setOnClickListener(v -> {
            // Price toggles between 10 and 9: from recommend or sales the first tap gives 10 (up
            // arrow), the next gives 9 (lower arrow), then 10 again, and every tap reloads.
            if (sortType == 10) {
                sortType = 9;
            } else {
                sortType = 10;
            }
            applySort();
        });
        couponSwitch.setOnClickListener(v -> {
            // Toggling the coupon filter restarts from page 1; loadPage reads the switch state
            // again when it builds the request.
            scrollToTop();
            reload();
        });
        goodsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Visible ids are recorded only once scrolling has stopped, not while the list is
                // still moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    cacheVisibleGoods();
                }
            }
        });
        goodsListView.setScrollStateListener(new ScrollStateListener() {
            @Override
            public void onScrollUp() {
                showGoTop();
            }

            @Override
            public void onScrollDown() {
                hideGoTop();
            }
        }, SPAN_COUNT_WIDE, SPAN_COUNT);
        // The empty or network-error view acts as a retry that reloads from page 1.
        emptyView.setOnEmptyClickListener(() -> {
            scrollToTop();
            reload();
        });
    }


    /** 显示回到顶部按钮 */
    private void showGoTop() {
        int visibility = goTopButton.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            goTopButton.setVisibility(View.VISIBLE);
        }
    }

    /** 隐藏回到顶部按钮 */
    private void hideGoTop() {
        if (goTopButton.getVisibility() == View.VISIBLE) {
            goTopButton.setVisibility(View.GONE);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing.
        tagId = intent.getIntExtra("tag_id", 0);
        dataTitle = intent.getStringExtra("data_title");
        titleText.setText(dataTitle);
    }

    private void updateTabs() {
        // Sort values without a case leave the tab highlights as they were.
        switch (sortType) {
            case 0:
                recommendText.setSelected(true);
                salesText.setSelected(false);
                priceText.setSelected(false);
                priceArrow.setImageResource(R.drawable.details_arrow_normal);
                break;
            case 9:
                recommendText.setSelected(false);
                salesText.setSelected(false);
                priceText.setSelected(true);
                priceArrow.setImageResource(R.drawable.details_arrow_lower);
                break;
            case 1:
                recommendText.setSelected(false);
                salesText.setSelected(true);
                priceText.setSelected(false);
                priceArrow.setImageResource(R.drawable.details_arrow_normal);
                break;
            case 10:
                recommendText.setSelected(false);
                salesText.setSelected(false);
                priceText.setSelected(true);
                priceArrow.setImageResource(R.drawable.details_arrow_up);
                break;
            default:
                break;
        }
    }

    private void updateViewState() {
        // LOADING hides the list, the refresh layout and the empty view alike; EMPTY and
        // NETWORK_ERROR share the empty view, whose content is chosen beforehand by showEmpty or
        // showNetError.
        switch (state) {
            case EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                goodsListView.setVisibility(View.GONE);
                break;
            case LOADING:
                refreshLayout.setVisibility(View.GONE);
                goodsListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                goodsListView.setVisibility(View.GONE);
                break;
            case NORMAL:
                refreshLayout.setVisibility(View.VISIBLE);
                goodsListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
        }
    }

    private void applySort() {
        // Hides the go-top button, scrolls up, shows the new sortType on the tabs and then reloads
        // page 1 with it.
        hideGoTop();
        scrollToTop();
        updateTabs();
        reload();
    }

    public void loadPage(final int source) {
        loadPage(source, false);
    }

    public void loadPage(final int source, boolean delay) {
        // Without the switch the request asks for all goods rather than only those with coupons.
        boolean hasCoupon = couponSwitch != null ? couponSwitch.isChecked() : false;
        loadPage(source, hasCoupon, delay);
    }

    public void loadPage(final int source, final boolean hasCoupon, boolean delay) {
        // Only the first-load source clears the list here; a pull-to-refresh keeps the old items
        // on screen until onGoodsSelected sees page 1 and replaces them.
        if (source == FIRST_PAGE_INDEX) {
            goodsList.clear();
        }
        // Load-more advances from the current page and anything else restarts at 1: page 3 with
        // LOAD_MORE requests 4, while REFRESH from page 3 requests 1.
        page = source == LOAD_MORE ? page + 1 : 1;
        // 1: 只看有券商品, 2: 全部商品
        int coupon = hasCoupon ? 1 : 2;
        // The presenter is null after onDestroy, so later calls send no request.
        if (presenter != null) {
            presenter.fetchGoods(tagId, sortType, page, coupon, source, delay, CATEGORY_CODE);
        }
    }

    private void reload() {
        showLoading(true);
    }

    private void showLoading(boolean delay) {
        // Switches to the full-screen loading state and always fetches with the first-load source,
        // so the list is cleared and page reset to 1; delay is only forwarded to the presenter,
        // reload passing true and onCreate false.
        state = ListState.LOADING;
        if (loadingView != null) {
            loadingView.startAnimation();
        }
        updateViewState();
        loadPage(FIRST_PAGE_INDEX, delay);
    }

    private void finishRefreshing(int source) {
        // Ends the indicator belonging to the request's source: the loading animation for the
        // first load, otherwise the header or footer of the refresh layout with zero delay; the
        // view state is refreshed in every case.
        switch (source) {
            case FIRST_PAGE_INDEX:
                if (loadingView != null) {
                    loadingView.stopAnimation();
                }
                break;
            case REFRESH:
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(0);
                }
                break;
            case LOAD_MORE:
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore(0);
                }
                break;
            default:
                break;
        }
        updateViewState();
    }

    /**
     * Screen states that updateViewState turns into visibility of the refresh layout, the list and
     * the empty view.
     */
    enum ListState {
        LOADING,
        NORMAL,
        EMPTY,
        NETWORK_ERROR
    }

    private boolean isSortSelected(int sort) {
        return sortType == sort;
    }

    @Override
    public void onItemClick(int position) {
        if (ActivityUtils.isUnusable(this)) {
            return;
        }
        // Guards against a position outside the current list, for example after it was cleared by
        // a new first load.
        if (position < goodsList.size() && position >= 0) {
            // 跳转到商品详情页面
            GoodsDetailActivity.startWithGoods(this, goodsList.get(position), String.valueOf(tagId));
        }
    }

    private void scheduleCache() {
        // Hands cacheVisibleGoods to the base class's postRunnable rather than calling it inside
        // onGoodsSelected right after setData.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                cacheVisibleGoods();
            }
        });
    }

    private void cacheVisibleGoods() {
        if (goodsListView == null) {
            return;
        }
        int firstVisible = goodsListView.getFirstVisiblePosition();
        int lastVisible = goodsListView.getLastVisiblePosition();
        // Negative positions become 0 and the last one is capped at the list's last index; an
        // empty list makes lastVisible -1, so the loop does not run. Example: visible positions 6
        // to 11 with 8 goods scan indices 6 and 7.
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        if (lastVisible < 0) {
            lastVisible = 0;
        }
        List<Goods> goodsList = this.goodsList;
        if (goodsList == null) {
            return;
        }
        if (lastVisible > goodsList.size() - 1) {
            lastVisible = goodsList.size() - 1;
        }
        for (int i = firstVisible; i <= lastVisible; i++) {
            Goods goods = goodsList.get(i);
            // Ids TaskManager already holds are skipped, so each id is added once.
            if (!TaskManager.getInstance().containsGoodsId(goods.getGoodsId())) {
                TaskManager.getInstance().addGoodsId(goods.getGoodsId());
            }
        }
    }

    @Override
    public void onGoodsSelected(GoodsData data) {
        // Callbacks arriving after onDestroy find goodsListView null and are dropped.
        if (ActivityUtils.isUnusable(this) || goodsListView == null || refreshLayout == null) {
            return;
        }
        if (data != null) {
            List<Goods> goods = data.getList();
            if (goods != null && !goods.isEmpty()) {
                // On page 1 the new items replace the list, which is where a pull-to-refresh drops
                // the old ones; later pages are appended.
                if (page == FIRST_PAGE_INDEX + 1) {
                    goodsList.clear();
                }
                goodsList.addAll(goods);
                goodsListView.setData(goodsList);
                if (resumed) {
                    scheduleCache();
                }
            } else {
                // An empty page beyond page 1 means the end was reached; an empty page 1 is left
                // to updateEmptyState.
                if (page != FIRST_PAGE_INDEX + 1) {
                    showNoMoreGoods();
                }
            }
            // A null response switches load-more off as well.
            refreshLayout.setEnableLoadMore(data.isHasNext());
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        updateEmptyState();
    }

    @Override
    public void onTabSelected(int source) {
        if (ActivityUtils.isUnusable(this)) {
            return;
        }
        // A failed first load (source 0) replaces the screen with the network-error view. A failed
        // refresh or load-more keeps the current list and shows a toast; for load-more the page
        // steps back, so a failed request for page 4 leaves page at 3 and the next load-more asks
        // for 4 again.
        if (source == 0) {
            emptyView.showNetError();
            state = ListState.NETWORK_ERROR;
        } else {
            if (source == LOAD_MORE && page > 1) {
                page--;
            }
            state = ListState.NORMAL;
            showToast(R.string.network_request_failed);
        }
        updateViewState();
    }

    @Override
    public void onPageChanged(int source) {
        if (ActivityUtils.isUnusable(this)) {
            return;
        }
        finishRefreshing(source);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // goodsListView and presenter are nulled here, which the posted runnables, the presenter
        // callbacks and loadPage check before touching them.
        if (loadingView != null) {
            loadingView.release();
        }
        if (goodsListView != null) {
            goodsListView.removeAllViews();
            goodsListView.release();
            goodsListView = null;
            goodsList.clear();
        }
        if (presenter != null) {
            presenter.onCallback();
            presenter = null;
        }
        if (emptyView != null) {
            emptyView.setOnEmptyClickListener(null);
        }
    }

    private void scrollToTop() {
        if (goodsListView == null) {
            return;
        }
        // Posted to the list's queue, so it runs later; the runnable checks the field and the
        // activity again because onDestroy may have nulled goodsListView in between.
        goodsListView.post(new Runnable() {
            @Override
            public void run() {
                if (goodsListView != null && !ActivityUtils.isUnusable(SecondGoodsListActivity.this)) {
                    goodsListView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the go-top button is registered with this listener.
        switch (v.getId()) {
            case R.id.ivGoTop:
                // 返回顶部
                scrollToTop();
                hideGoTop();
                break;
            default:
                break;
        }
    }

    private void updateEmptyState() {
        // Decides EMPTY or NORMAL from the accumulated list, not from the last response, so an
        // empty later page keeps the shown items.
        if (goodsList.isEmpty()) {
            emptyView.showEmpty();
            state = ListState.EMPTY;
        } else {
            state = ListState.NORMAL;
        }
        updateViewState();
    }

    private void showNoMoreGoods() {
        showToast(R.string.no_more_goods);
    }
}
