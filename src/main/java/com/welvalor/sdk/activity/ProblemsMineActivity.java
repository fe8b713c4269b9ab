/*
 * onCreate connects the back title, an adapter over the items list and the footer's click, then
 * loads the first page. Each loadData sends one FeedbackApi request, adds its items and moves page
 * on to the returned next index. showList runs on success and on error alike: it clears loading,
 * resets the footer and swaps between the list and the empty layout.
 */
package com.welvalor.sdk.activity;

import android.os.Bundle;
import android.view.View;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.feedback.FeedbackItem;
import com.welvalor.sdk.feedback.FeedbackPage;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the problems the user submitted, 30 per page; an empty layout replaces the list while
 * there are none.
 */
public class ProblemsMineActivity extends BaseActivity2 {

    private View emptyView;
    private DropDownListView listView;
    private FeedbackListAdapter adapter;
    /**
     * The adapter gets this same list, and items are only ever added to it.
     */
    private final List<FeedbackItem> items = new ArrayList<>();
    /**
     * The next index from the last response: 0 at the start, and 0 again once the end is reached.
     */
    private int page;
    /**
     * Set while a request is running.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_feedback_mine);
        if (FeedbackConfig.getInstance().isTranslucentStatusBar()) {
            applyTranslucentStatusBar();
            // The title layout gets the status bar's height as extra top padding, so it is not
            // drawn under the bar.
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
            setStatusBarDarkMode(FeedbackConfig.getInstance().isDarkMode());
        }
        findViewById(R.id.feedback_top_title_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new FeedbackListAdapter(this, items);
        adapter.setTitleVisible(false);
        listView = (DropDownListView) findViewById(R.id.feedback_content_drop_down_list_view);
        // The footer exists before setFooterDefaultText, so that text shows on it right away.
        listView.setOnBottomStyle(true);
        listView.setAdapter(adapter);
        listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer shows loading until showList or the end check calls finishLoading.
                listView.startLoading();
                loadData();
            }
        });
        emptyView = findViewById(R.id.feedback_mine_feedback_empty_layout);
        // Hidden until the first result decides between the list and the empty layout.
        emptyView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Like my feedback: a next index of 0 after items arrived means the end of the list.
     */
    private void loadData() {
        // For example, if the first request returns 30 items with next index 30 and the second
        // returns items with next index 0, the third click only shows the toast.
        if (page == 0 && items.size() > 0) {
            showToast(getString(R.string.feedback_no_more_data_text));
            listView.finishLoading();
            return;
        }
        // A call made while a request is running returns without sending another.
        if (loading) return;
        loading = true;
        FeedbackApi.getProblemList(this, page, 30, 8195L, new FeedbackCallback() {
            @Override
            public void onResult(long token, String response) {
                FeedbackPage result = FeedbackPage.fromJson(response);
                // A failed, empty or unreadable response leaves items and page as they were, so
                // the next click asks for the same index again.
                if (result != null && result.isSuccess() && result.getItems() != null
                        && result.getItems().size() > 0) {
                    items.addAll(result.getItems());
                    page = result.getNextIndex();
                    adapter.setFeedbackList(items);
                }
                showList();
            }

            @Override
            public void onError(long token, Throwable e) {
                showList();
            }
        });
    }

    private void showList() {
        loading = false;
        listView.finishLoading();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
