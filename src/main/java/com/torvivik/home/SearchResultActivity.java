/*
 * Shows paged search results for one keyword in a grid, with pull-to-refresh, load-more and sort
 * tabs. launch passes the keyword and type as extras, and onCreate wires the views and listeners
 * before handleIntent either requests page 1 directly or opens the keyboard. Later searches and
 * tab taps go through refreshLayout.autoRefresh(), which fires the refresh listener and so
 * requestGoods(true); load-more fires requestGoods(false). Each response replaces or extends
 * goodsList, which is shared with the adapter, and pageIndex tracks the last loaded page. Visible
 * goods are recorded as exposed in AppConfig after each response and whenever scrolling stops.
 */
package com.torvivik.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.torvivik.R;
import com.torvivik.app.MyApplication;
import com.torvivik.manager.ActivityRouter;
import com.torvivik.manager.AppConfig;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.CommonResponse;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.net.AccountApi;
import com.torvivik.net.NetworkUtil;
import com.torvivik.net.callback.ApiCallback2;
import com.torvivik.home.adapter.SearchGoodsAdapter;
import com.torvivik.home.view.EmptyView;
import com.torvivik.umeng.AnalyticsUtils;
import com.torvivik.utils.ActivityNavigator;
import com.torvivik.utils.KeyboardUtils;
import com.torvivik.utils.TitleBarUtils;
import com.torvivik.view.GoodsRefreshListener;
import com.torvivik.view.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果展示activity，包括搜索item的排序，上下拉刷新功能，
 */
public class SearchResultActivity extends BaseActivity {

    private EditText searchInputET;
    private TextView searchBtnTV;
    private ImageView clearIconIV;
    /**
     * The last submitted keyword, set from the intent or by doSearch; typing alone does not change
     * it, so sort tabs reload this value even after the box was edited.
     */
    private String keyword;

    private TextView recommendTabTV;
    private View priceTabView;
    private TextView priceTabTV;
    private ImageView priceArrowIV;
    private TextView salesTabTV;

    private GridView searchResultGV;
    private SearchGoodsAdapter goodsAdapter;
    //搜索结果item list
    private List<Goods> goodsList;

    //搜索类型
    private int searchType;

    private EmptyView emptyView;
    private SmartRefreshLayout refreshLayout;
    private MaterialHeader refreshHeader;
    /**
     * Last page loaded successfully; it changes only on a 200 response with data, so a failed
     * load-more retries the same page next time.
     */
    private int pageIndex = 1;
    //排序方式
    private int sortType = 0;

    /**
     * enter into this activity in which search results will be shown
     * @param context 上下文
     * @param keyword 搜索关键字
     * @param type 搜索结果type
     */
    public static void launch(Context context, String keyword, int type) {
        // An empty or null keyword starts nothing, silently.
        if (!TextUtils.isEmpty(keyword)) {
            HashMap<String, Object> extras = new HashMap<>();
            // These keys must match the ones read back in handleIntent.
            extras.put("search_content", keyword);
            extras.put("search_type", type);
            ActivityNavigator.startWithExtras(context, SearchResultActivity.class, extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        TitleBarUtils.fitStatusBar(findViewById(R.id.ll_title));

        // Views must be found before listeners are bound and before handleIntent, which uses them.
        initViews();
        bindListeners();

        handleIntent(getIntent());
        // Runs after handleIntent so the tabs show the initial sortType of 0 (recommend selected).
        updateSortState();
        syncUserState();
    }

    private void syncUserState() {
        AppConfig.getInstance().onSearchResultOpen();
    }

    private void initViews() {
        searchInputET = (EditText) findViewById(R.id.et_search);
        searchBtnTV = (TextView) findViewById(R.id.tv_search);
        clearIconIV = (ImageView) findViewById(R.id.iv_clear);

        // recommend tab
        recommendTabTV = (TextView) findViewById(R.id.tv_recommend);

        // price tab
        priceTabView = findViewById(R.id.ll_price);
        priceTabTV = (TextView) findViewById(R.id.tv_price);
        priceArrowIV = (ImageView) findViewById(R.id.iv_price);

        // sales tab
        salesTabTV = (TextView) findViewById(R.id.tv_sales);

        // goods list refresh layout
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_goods_list);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();

        // 搜索结果展示
        searchResultGV = (GridView) findViewById(R.id.gv_list);

        emptyView = (EmptyView) findViewById(R.id.v_empty);

        // goods list refresh layout
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until a response reports hasNext, so no next-page request can fire
        // before page 1 arrives.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setRefreshFooter((RefreshFooter) new GoodsRefreshListener(context));
        refreshHeader.setColorSchemeColors(new int[]{getResources().getColor(R.color.refresh_color)});

        // 搜索结果item list
        goodsList = new ArrayList<>();
        // The adapter receives goodsList through setData after each response; goodsList stays
        // owned here and is the list reportVisibleGoods indexes.
        goodsAdapter = new SearchGoodsAdapter();
        // bind goodsAdapter to the grid view
        searchResultGV.setAdapter(goodsAdapter);
    }

    /**
     * Refresh and load-more both end in requestGoods; they differ only in whether page 1 or
     * pageIndex + 1 is requested.
     */
    private void bindListeners() {
        // click back
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        // refresh layout listener
        refreshLayout.setOnLoadMoreListener(refreshLayout -> requestGoods(false));
        // This one requests a full refresh, and the one above requests the next page.
        refreshLayout.setOnRefreshListener(refreshLayout -> requestGoods(true));

        // 点击搜索
        searchBtnTV.setOnClickListener(v -> doSearch());

        searchInputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the clear icon; keyword is copied from the box only in doSearch.
                clearIconIV.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        // Enter is handled on release only and consumed by returning true; every other key falls
        // through to the EditText.
        searchInputET.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                doSearch();
                return true;
            } else {
                return false;
            }
        });

        // click to clear search bar
        clearIconIV.setOnClickListener(v -> searchInputET.setText(""));

        // recommend tab
        recommendTabTV.setOnClickListener(v -> {
            // Sort codes, per updateSortState: 0 recommend, 1 sales, 9 price descending, 10 price
            // ascending.
            sortType = 0;
            reloadGoods();
        });
        // sales volume tab
        salesTabTV.setOnClickListener(v -> {
            sortType = 1;
            reloadGoods();
        });

        // price tab
        priceTabView.setOnClickListener(v -> {
            // The price tab toggles between 10 and 9, and from any other sort it starts at 10.
            // Example: from recommend (0), the first tap gives 10, the next 9, then 10 again.
            if (sortType == 10
                    || sortType == 9) {
                if (sortType == 10) {
                    sortType = 9;
                } else if (sortType == 9) {
                    sortType = 10;
                }
            } else {
                sortType = 10;
            }
            reloadGoods();
        });

        // 搜索结果item list item click listener
        searchResultGV.setOnItemClickListener((parent, view, position, id) -> {
            // position comes from the grid, so the adapter lookup may return null and is skipped
            // then.
            if (goodsAdapter != null) {
                Goods goods = goodsAdapter.getGoods(position);
                if (goods != null) {
                    GoodsDetailActivity.start(context, goods, getString(R.string.search_click));
                }
            }
        });

        searchResultGV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Exposure is recorded once scrolling settles, not on every onScroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    reportVisibleGoods();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 汇报尚未曝光的商品
     */
    private void reportVisibleGoods() {

        int firstPosition = searchResultGV.getFirstVisiblePosition();

        int lastPosition = searchResultGV.getLastVisiblePosition();

        // If the grid reports a position past the end of goodsList, nothing is recorded, which
        // avoids an out-of-range get.
        if (goodsList == null || lastPosition >= goodsList.size()) {
            return;
        }
        // Walks the visible range inclusively; the isGoodsExposed check means each id is added at
        // most once across scrolls and responses.
        while (firstPosition <= lastPosition) {
            Goods rootGoods = goodsList.get(firstPosition);
            if (!AppConfig.getInstance().isGoodsExposed(rootGoods.getGoodsId())) {

                AppConfig.getInstance().addExposedGoods(rootGoods.getGoodsId());
            }
            ++firstPosition;
        }
    }

    /**
     *  发起搜索
     */
    private void doSearch() {
        // The raw text is used untrimmed, so whitespace-only input counts as a keyword.
        String keyword = searchInputET.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.search_empty_hint);
        } else {
            this.keyword = keyword;
            AnalyticsUtils.onEvent("search_keyword", this.keyword, MyApplication.getInstance());
            //收起软键盘
            KeyboardUtils.hideKeyboard(this, searchInputET);
            // Scrolls to the top, then autoRefresh fires the refresh listener, which requests page
            // 1 with the new keyword.
            searchResultGV.setSelection(0);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 根据sortType重新加载搜索结果item列表
     */
    private void reloadGoods() {
        // Tab highlight changes even when keyword is empty and no reload happens.
        updateSortState();
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.search_empty_hint);
        } else {
            searchResultGV.setSelection(0);
            // Offline with nothing shown, the network-error view replaces the grid; with results
            // already shown they are kept and only a toast appears.
            if (!NetworkUtil.isConnected()) {
                if (goodsAdapter.getCount() == 0) {
                    searchResultGV.setVisibility(View.GONE);
                    emptyView.showNetworkError();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.network_request_failed);
                }
            } else {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void updateSortState() {
        // Any other value leaves the tab highlight as it was.
        switch (sortType) {
            // 默认
            case 0:
                recommendTabTV.setSelected(true);
                salesTabTV.setSelected(false);
                priceTabTV.setSelected(false);
                priceArrowIV.setImageResource(R.drawable.details_arrow_normal);
                break;
            // 点击销量
            case 1:
                recommendTabTV.setSelected(false);
                salesTabTV.setSelected(true);
                priceTabTV.setSelected(false);
                priceArrowIV.setImageResource(R.drawable.details_arrow_normal);
                break;
            // 点击价格（降序）
            case 9:
                recommendTabTV.setSelected(false);
                salesTabTV.setSelected(false);
                priceTabTV.setSelected(true);
                priceArrowIV.setImageResource(R.drawable.details_arrow_lower);
                break;
            // 点击价格（升序）
            case 10:
                recommendTabTV.setSelected(false);
                salesTabTV.setSelected(false);
                priceTabTV.setSelected(true);
                priceArrowIV.setImageResource(R.drawable.details_arrow_up);
                break;
        }
    }

    private void handleIntent(Intent intent) {
        // The keyword comes from the extra set by launch; without it the screen waits for typed
        // input.
        if (intent != null && intent.hasExtra("search_content")) {
            keyword = intent.getStringExtra("search_content");
            searchType = intent.getIntExtra("search_type", 0);

            // Requested directly instead of via autoRefresh, so no refresh animation runs for the
            // first load.
            requestGoods(true);
        } else {
            // Delay of 200 ms before opening the keyboard, matching the delay used when the
            // keyword is absent.
            postRunnableDelayed(() -> KeyboardUtils.showKeyboard(this, searchInputET), 200);
        }
    }

    /**
     * request goods list
     * @param isRefresh set true to refresh all；set false to load the next page
     */
    private void requestGoods(final boolean isRefresh) {
        // Writing the keyword back also fires the text watcher, so the clear icon follows, and the
        // cursor is moved to the end of the text.
        searchInputET.setText(keyword);
        searchInputET.setSelection(keyword.length());
        // Offline, the refresh or load-more animation is still finished so the spinner does not
        // stay visible.
        if (!NetworkUtil.isConnected()) {
            showToast(R.string.network_request_failed);
            if (isRefresh) {
                // refresh all items
                if (goodsAdapter.getCount() == 0) {
                    searchResultGV.setVisibility(View.GONE);
                    emptyView.showNetworkError();
                    emptyView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh(0);
            } else {
                // refresh footer
                refreshLayout.finishLoadMore(0);
            }
        } else {
            // Refresh always asks for page 1; load-more asks for the page after the last loaded
            // one, e.g. pageIndex 3 requests page 4.
            final int page = isRefresh ? 1 : pageIndex + 1;
            AccountApi.searchGoods(keyword, sortType, page,
                    new ApiCallback2() {
                        @Override
                        public void onResponse(Object object) {
                            // The callback delivers an untyped object that is cast to
                            // CommonResponse before handling.
                            handleResponse((CommonResponse) object);
                        }

                        public void handleResponse(CommonResponse<GoodsData> response) {
                            if (response == null) {
                                showToast(R.string.server_error);
                            } else {
                                if (response.getCode() == 200) {
                                    // A 200 response without data turns load-more off and keeps
                                    // the current list.
                                    if (response.getData() == null) {
                                        refreshLayout.setEnableLoadMore(false);
                                    } else {
                                        // Page 1 clears the previous results so a refresh or a new
                                        // sort replaces them instead of appending.
                                        pageIndex = page;
                                        if (pageIndex == 1) {
                                            goodsList.clear();
                                        }

                                        List<Goods> list = response.getData().getList();
                                        //上报新发现item
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                reportVisibleGoods();
                                            }
                                        });
                                        if (list != null && list.size() != 0) {
                                            goodsList.addAll(list);

                                        }
                                        // searchType is reset to 0 after every successful data
                                        // response.
                                        searchType = 0;
                                        goodsAdapter.setData(goodsList);

                                        boolean hasNext = response.getData().isHasNext();
                                        // hasNext decides whether the footer can load another
                                        // page; false stops further load-more requests.
                                        refreshLayout.setEnableLoadMore(hasNext);
                                    }
                                } else {
                                    // A non-200 response shows the server message, or a generic
                                    // server-error text when it is empty.
                                    showToast(TextUtils.isEmpty(response.getMsg()) ? getString(R.string.server_error) : response.getMsg());
                                }
                            }
                            // deal with the grid view and empty view
                            if (goodsAdapter.getCount() == 0) {
                                // Runs for every response, including null and error codes, so an
                                // empty adapter always ends on the no-data view.
                                searchResultGV.setVisibility(View.GONE);
                                emptyView.showNoData();
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                searchResultGV.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // onFailure only shows a message; ending the refresh or load-more is
                            // left to onFinish.
                            showToast(TextUtils.isEmpty(msg) ? getString(R.string.server_error) : msg);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish ends whichever animation this request started, whether the
                            // request succeeded or failed.
                            super.onFinish();
                            if (isRefresh) {
                                refreshLayout.finishRefresh(0);
                            } else {
                                refreshLayout.finishLoadMore(0);
                            }
                            // After each network request the page name is recorded and the router
                            // is called with 5.
                            AppConfig.getInstance().recordPage(SearchResultActivity.this.getPageName());
                            ActivityRouter.dispatch(SearchResultActivity.this, 5);
                        }
                    });
        }
    }

}
