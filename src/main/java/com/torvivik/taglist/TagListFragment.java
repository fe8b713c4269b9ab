/*
 * Shows a paged goods list for one tag id, passed in through newInstance arguments. onCreateView
 * wires the views and listeners, then starts the first request through TagGoodsPresenter. The
 * presenter answers through showGoods, showTagCount, showPage and the skeleton callbacks, and
 * these update goodsItems, page and the footer. The list's page state reads three flags:
 * isLoadingMore, canRefresh and hasLoadError. Two user events trigger a page-1 refresh, and each
 * goods item shown while the fragment is visible gets its id recorded once in TaskManager.
 */
package com.torvivik.taglist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvivik.R;
import com.torvivik.base.BaseFragment;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.bean.Tag;
import com.torvivik.collect.TaskManager;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.home.callback.FragmentHost;
import com.torvivik.home.callback.HomeCallback;
import com.torvivik.home.callback.IndexView;
import com.torvivik.home.goods.TagGoodsPresenter;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.home.view.EmptyView;
import com.torvivik.loading.LoadingAnimation;
import com.torvivik.os.ActivityTracker;
import com.torvivik.search.SearchPageState;
import com.torvivik.util.EventBusUtil;
import com.torvivik.view.CommonGoodsListView;
import com.torvivik.view.FooterView;
import com.torvivik.view.callback.OnItemClickListener;
import com.torvivik.view.callback.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagListFragment extends BaseFragment implements HomeCallback, IndexView
        , OnItemClickListener {

    public static final String ARG_TAG_ID = "key_tagid";
    private static final String KEY_VISIBLE_TOP_BUTTON = "key_visible_top_button";

    private CommonGoodsListView goodsList;
    private FooterView statusView;
    private TagGoodsPresenter presenter;
    private LoadingAnimation loadingView;
    private FragmentHost callback;
    private EmptyView emptyView;
    /**
     * Stays -1 when no arguments were set.
     */
    private int tagId = -1;
    /**
     * True only while the latest request was INITIAL; updateViewState uses it to decide whether to
     * restore the go-top button.
     */
    private boolean isRefreshing;
    private List<Tag> tags = new ArrayList<>();
    private List<Goods> goodsItems = new ArrayList<>();

    private static final int INITIAL = 0;
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = 2;
    private static final Integer THRESHOLD_LARGE = 3;
    private static final Integer THRESHOLD_SMALL = 2;
    /**
     * Last page that returned goods; LOAD_MORE requests page + 1, so it must only advance when
     * data actually arrives.
     */
    private int page = 1;
    /**
     * Passed unchanged with every load request.
     */
    private static final String REQUEST_TAG = "m";
    private ImageView goTopButton;
    /**
     * Set when the list asks for more and cleared in showPage, so hasMore reports false while a
     * next-page request is in flight.
     */
    private boolean isLoadingMore = false;
    /**
     * Cleared by showSkeleton and restored by hideSkeleton or updateViewState; while false the
     * page state reports loading.
     */
    private boolean canRefresh = true;
    private boolean hasLoadError = false;
    private Bundle savedState = null;

    public static TagListFragment newInstance(int id) {
        TagListFragment fragment = new TagListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the user-info and user-type events; onDestroy unregisters.
        EventBusUtil.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_list, container, false);
        // Views must exist before initListeners and showLoading, which use goodsList, statusView
        // and emptyView without null checks.
        initViews(view);
        savedState = savedInstanceState;
        presenter = new TagGoodsPresenter();
        presenter.attachView(this);
        if (getArguments() != null) {
            // tagId has to be read before showLoading, because that call issues the first request
            // with it.
            tagId = getArguments().getInt(ARG_TAG_ID, -1);
        }
        initListeners();
        // Starts the first page-1 request with no delay and hides the list until data arrives.
        showLoading(false);
        return view;
    }

    private void initViews(View view) {
        if (view == null) return;
        loadingView = view.findViewById(R.id.loading);
        loadingView.initViews();
        goodsList = view.findViewById(R.id.goods_list);
        goodsList.setOnItemClickListener(this);
        // Falls back to the application context when the fragment has no activity yet.
        statusView = new FooterView(getActivity()!=null?getActivity():ActivityTracker.getApplication());
        emptyView = view.findViewById(R.id.v_empty);
        goTopButton = view.findViewById(R.id.ivGoTop);
        // Does nothing until setFragmentListener has supplied a host; otherwise it attaches this
        // fragment to the host, jumps to the top and hides itself.
        goTopButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.attachFragment(this);
                goodsList.scrollToPosition(0);
                hideGoTop();
            }
        });
    }

    private void initListeners() {
        goodsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Records exposures only once scrolling stops, not on every frame.
                    exposeVisibleGoods();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (goodsList != null) {
                    // Stores under the tag id whether the list is at its top:
                    // canScrollVertically(-1) is false only when it cannot scroll further up.
                    HomeDataCache.getInstance().setTagState(String.valueOf(tagId), !goodsList.canScrollVertically(-1));
                }
            }
        });
        goodsList.setScrollStateListener(new ScrollStateListener() {
            @Override
            public void onScrollUp() {
                showGoTop();
            }

            @Override
            public void onScrollDown() {
                hideGoTop();
            }
        }, THRESHOLD_LARGE, THRESHOLD_SMALL);

        goodsList.setPageState(new SearchPageState() {
            // Shows the footer spinner, blocks further load-more calls through isLoadingMore, then
            // requests page + 1.
            @Override
            public void reset2() {
                statusView.showLoading();
                isLoadingMore = true;
                loadPage(LOAD_MORE);
            }

            @Override
            public boolean hasMore() {
                return !isLoadingMore;
            }

            @Override
            public boolean isLoading() {
                // Reports loading while a skeleton is shown or after a load error, so the footer
                // error stays until the user retries.
                return !canRefresh || hasLoadError;
            }
        });

        emptyView.setOnEmptyClickListener(this::retryLoad);
        // Footer retry requests the next page again; isAdded guards against clicks after detach.
        statusView.setRetryListener(v -> {
            if (isAdded()) {
                statusView.showLoading();
                loadPage(LOAD_MORE);
            }
        });
        goodsList.setFooterView(statusView);
    }

    private void showGoTop() {
        int visibility = goTopButton.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            goTopButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideGoTop() {
        if (goTopButton.getVisibility() == View.VISIBLE) {
            goTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Nulling goodsList makes the later showTags and showGoods callbacks return early instead
        // of touching released views.
        super.onDestroy();
        EventBusUtil.unregister(this);
        if (presenter != null) {
            // Tells the presenter this view is going away before the list is released.
            presenter.onCallback();
        }
        if (goodsList != null) {
            goodsList.removeAllViews();
            goodsList.release();
            goodsList = null;
            goodsItems.clear();
        }
        if (emptyView != null) {
            emptyView.setOnEmptyClickListener(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUserTypeUpdate(UpdateUserTypeEvent event) {
        if (isAdded()) {
            // Both user events reload page 1 with REFRESH; goodsItems is only replaced when
            // showGoods receives a non-empty first page.
            refreshGoods();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        if (isAdded()) {
            refreshGoods();
        }
    }

    @Override
    public void showTags(List<Tag> tags) {
        // Copies the tags; if goods are already loaded, it stops the loading animation and pushes
        // the same list to the view again.
        if (!isAdded()||goodsList==null) return;
        this.tags.clear();

        if (tags != null) {
            this.tags.addAll(tags);
        }
        if (!goodsItems.isEmpty()) {
            loadingView.stopAnimation();
            if (isUserVisible()) {
                postExposeVisibleGoods();
            }
            goodsList.setData(goodsItems);
        }
    }

    /**
     * 曝光当前屏幕可见的item
     */
    private void postExposeVisibleGoods() {
        // Posted so the exposure runs after the list has laid out the new data.
        postRunnable(() -> {
            exposeVisibleGoods();
        });
    }

    private void exposeVisibleGoods() {
        if (goodsList != null) {
            int firstItem = goodsList.getFirstVisiblePosition();
            // Positions come from the list and may be negative when nothing is laid out yet.
            int lastItem = goodsList.getLastVisiblePosition();

            //处理下越界
            firstItem = firstItem < 0 ? 0 : firstItem;
            lastItem = lastItem < 0 ? 0 : lastItem;

            List<Goods> tempList = goodsItems;
            if (tempList != null) {
                // Caps lastItem at the last index. For example, first -1, last 5 with 3 items
                // becomes the range 0..2, and with no items lastItem becomes -1, so the loop runs
                // zero times.
                lastItem = lastItem > tempList.size() - 1 ? tempList.size() - 1
                        : lastItem;

                for (int i = firstItem; i <= lastItem; i++) {
                    Goods goods = tempList.get(i);
                    // Each goods id is added at most once, however often the item scrolls into
                    // view.
                    if (!TaskManager.getInstance().containsGoodsId(goods.getGoodsId())) {
                        TaskManager.getInstance().addGoodsId(goods.getGoodsId());
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void showGoods(GoodsData data, int page) {
        if (getActivity() == null || !isAdded()||goodsList==null) {
            return;
        }
        if (data != null) {
            List<Goods> list = data.list;

            if (null != list && !list.isEmpty()) {
                // A non-empty first page replaces the old items, and later pages are appended.
                // Example: with page 2 loaded, a page-1 result of 10 items leaves exactly those
                // 10.
                if (page == 1 && !goodsItems.isEmpty()) {
                    goodsItems.clear();
                }
                this.page = page;
                goodsItems.addAll(list);

                if (isUserVisible()) {
                    postExposeVisibleGoods();
                }
                goodsList.setData(goodsItems);

            } else {
                // An empty later page only shows a toast. An empty first page keeps the current
                // items, and updateViewState then decides between the empty view and the list.
                if (page != 1) {
                    showNoMoreGoods();
                }
            }
        }
        updateViewState();
    }

    @Override
    public void showTagCount(int errorCode) {
        if (isAdded()) {
            // Switches to the full-screen network error when errorCode is 0 or nothing is loaded.
            // Otherwise it keeps the list, shows a toast and sets a footer error, and hasLoadError
            // blocks load-more until the next successful result.
            if (errorCode == 0 || goodsItems.isEmpty()) {
                emptyView.showNetError();
                emptyView.setVisibility(View.VISIBLE);
                goodsList.setVisibility(View.GONE);

            } else {
                showToast(R.string.network_request_failed);
                emptyView.setVisibility(View.GONE);
                goodsList.setVisibility(View.VISIBLE);
                statusView.showError();
                hasLoadError = true;
            }
        }
    }

    @Override
    public void setTab(int position) {
        // no-op
    }

    @Override
    public void showPage(int action) {
        if (isAdded()) {
            // Reopens load-more for the next scroll, whatever the action was.
            isLoadingMore = false;
            handleLoadingState(action);
        }
    }

    @Override
    public void showSkeleton() {
        if (isAdded()) {
            canRefresh = false;
            statusView.showIdle();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the go-top button was visible so that updateViewState can restore it after
        // recreation.
        if (goTopButton != null && outState != null) {
            outState.putBoolean(KEY_VISIBLE_TOP_BUTTON, goTopButton.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void hideSkeleton() {
        canRefresh = true;
    }

    private void handleLoadingState(int action) {
        // Only INITIAL has its own step, stopping the full-screen loading animation; REFRESH and
        // LOAD_MORE fall through with no effect.
        switch (action) {
            case INITIAL:
                if (loadingView != null) {
                    loadingView.stopAnimation();
                }
                break;
        }
    }

    private void retryLoad() {
        // isWait true lets the presenter delay the result when offline, so the retry tap shows the
        // loading state briefly.
        showLoading(true);
    }

    private void showLoading(boolean isWait) {
        if (loadingView != null) {
            loadingView.startAnimation();
        }
        goodsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        requestGoods(INITIAL, isWait);
    }

    private void loadPage(int action) {
        requestGoods(action, false);
    }

    private void requestGoods(int action, boolean isWait) {
        if (presenter != null) {
            // A fresh INITIAL load drops the old items immediately. REFRESH keeps them until new
            // data arrives, and LOAD_MORE appends to them.
            if (action == INITIAL && !goodsItems.isEmpty()) {
                goodsItems.clear();
            }
            int p;
            // INITIAL and REFRESH reset to page 1. LOAD_MORE asks for page + 1 without storing it,
            // for example page 3 requests 4, and page only becomes 4 if showGoods gets items.
            if (action != LOAD_MORE) {
                this.page = 1;
                p = this.page;
            } else {
                p = this.page + 1;
            }
            if (action == INITIAL) {
                isRefreshing = true;
            } else {
                isRefreshing = false;
            }
            presenter.loadGoods(tagId, p, action, isWait, REQUEST_TAG);
        }
    }

    private void refreshGoods() {
        if (presenter != null) {
            this.page = 1;
            // Unlike requestGoods, this leaves isRefreshing and goodsItems as they are.
            presenter.loadGoods(tagId, page, REFRESH, false, REQUEST_TAG);
        }
    }

    @Override
    public void onItemClick(int position) {
        if (getActivity() == null || !isAdded()) return;
        // Ignores positions outside goodsItems, such as the footer or a stale index after a clear.
        if (position <= goodsItems.size() - 1 && position >= 0) {
            GoodsDetailActivity.startWithGoods(getActivity().getApplicationContext(),
                    goodsItems.get(position), String.valueOf(tagId));
        }
    }

    private void updateViewState() {
        // A result arrived, so load-more and refresh are allowed again and any earlier load error
        // is dropped.
        canRefresh = true;
        hasLoadError = false;

        if (goodsItems.isEmpty()) {
            emptyView.showEmpty();
            emptyView.setVisibility(View.VISIBLE);
            goodsList.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            goodsList.setVisibility(View.VISIBLE);
        }

        if(isRefreshing) {
            // Only after an INITIAL load, the go-top button takes the state saved in
            // onSaveInstanceState, and it is hidden when nothing was saved.
            if(savedState!=null && savedState.getBoolean(KEY_VISIBLE_TOP_BUTTON)){
                showGoTop();
            }else {
                hideGoTop();
            }
        }
    }

    private void showNoMoreGoods() {
        showToast(R.string.no_more_goods);
    }

    @Override
    public void clearListener() {
        if (isAdded()) {
            // Reloads page 1 through requestGoods, which also sets isRefreshing to false.
            loadPage(REFRESH);
        }
    }

    @Override
    public void setFragmentListener(FragmentHost listener) {
        callback = listener;
    }
}
