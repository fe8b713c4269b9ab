/*
 * Lists the current user's own feedback in pages, with an empty-state view shown in place of the
 * list when nothing has been loaded. onCreate builds the adapter and views, then requests the
 * first page. Later pages load only when the footer is tapped. The first request asks for 5 items
 * and later ones for 30. appendPage both merges results and decides whether the list or the empty
 * view is visible, so it is also called with null after failures to refresh that choice.
 */
package com.welvalor.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.feedback.FeedbackItem;
import com.welvalor.sdk.feedback.FeedbackPage;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.util.AppUtils;
import com.welvalor.sdk.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMineActivity extends BaseActivity2 {

    private View emptyView;
    private DropDownListView listView;
    private FeedbackListAdapter adapter;
    private List<FeedbackItem> items;

    /**
     * Next page index to request; 0 until a non-empty page returns its next index.
     */
    private int page;

    /**
     * Guards against overlapping requests from repeated footer taps.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_feedback_mine);
        if(FeedbackConfig.getInstance().isTranslucentStatusBar()){
            applyTranslucentStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
            setStatusBarDarkMode(FeedbackConfig.getInstance().isDarkMode());
        }
        initData();
        initViews(savedInstanceState);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
    }

    private void initData(){
        page = 0;
        items = new ArrayList<>();
        adapter = new FeedbackListAdapter(this, items);
        // Titles are hidden in this list, unlike the main feedback screen.
        adapter.setTitleVisible(false);
    }

    private void initViews(Bundle savedInstanceState){
        listView = (DropDownListView) findViewById(R.id.feedback_content_drop_down_list_view);
        findViewById(R.id.feedback_top_title_main)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        listView = (DropDownListView) findViewById(R.id.feedback_content_drop_down_list_view);
        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(false);
        listView.setAdapter(adapter);
        // The footer first reads as loading; appendPage switches it to the load-more text once any
        // item exists.
        listView.setFooterDefaultText(getString(R.string.feedback_loading_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.startLoading();
                loadData();
            }
        });

        // listView的事件监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                View currentFocusView = FeedbackMineActivity.this.getCurrentFocus();
                if (null != currentFocusView ) {
                    AppUtils.hideKeyboard(FeedbackMineActivity.this, currentFocusView );
                    currentFocusView.clearFocus();
                }
            }
        });

        emptyView = findViewById(R.id.feedback_mine_feedback_empty_layout);
        // Hidden until appendPage decides whether there is anything to show.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Visibility is set from the total item count, not from this response. A null or failed entity
     * therefore keeps the list if items were loaded earlier, and shows the empty view otherwise.
     */
    private void appendPage(FeedbackPage entity){
        if(entity != null && entity.isSuccess()){
            if(entity.getItems() != null && entity.getItems().size() > 0) {
                items.addAll(entity.getItems());
                page = entity.getNextIndex();
                if(adapter != null){
                    adapter.setFeedbackList(items);
                }
            }
        }
        if(items != null && items.size() > 0){
            listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    private void loadData(){
        if(!AppUtils.isNetworkConnected(this)){
            listView.finishLoading();
            // Passing null only refreshes visibility, so an offline first visit shows the empty
            // view.
            appendPage(null);
            // The toast appears only once at least one page has advanced the index; a first visit
            // while offline relies on the empty view instead.
            if(page > 0){
                showToast(getString(R.string.feedback_network_disabled));
            }
            return;
        }
        // Page 0 with items present means the last response gave next index 0, so the list is
        // treated as complete.
        if(page == 0 && items != null && items.size() > 0){
            showToast(getString(R.string.feedback_no_more_data_text));
            listView.finishLoading();
            return;
        }
        // The first request asks for 5 items; once any item is loaded, each further tap asks for
        // 30. For example, 5 items with next index 1 lead to the next request for page 1 with size
        // 30.
        int psize = 5;
        if(items != null && items.size() > 0){
            psize = 30;
        }
        if(loading) return;
        loading = true;
        // Callbacks act only on the matching 8194L token.
        FeedbackApi.getMyFeedbackList(this, page, psize, 8194L, new FeedbackCallback() {
            @Override
            public void onResult(long token, String response) {
                if(8194L == token){
                    loading = false;
                    listView.finishLoading();
                    FeedbackPage result = FeedbackPage.fromJson(response);
                    appendPage(result);
                }
            }

            @Override
            public void onError(long token, Throwable e) {
                if(8194L == token){
                    loading = false;
                    listView.finishLoading();
                    // A failed request still refreshes visibility, so a failed first load shows
                    // the empty view.
                    appendPage(null);
                }
            }
        });
    }

}
