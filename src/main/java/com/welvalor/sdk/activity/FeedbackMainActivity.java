/*
 * Feedback screen that shows an EditFeedbackView header above a paged list of feedback items.
 * onCreate reads the from and memo extras, builds the list, and silently loads the first page.
 * Later pages load only when the list footer is tapped. The header reports two events through
 * EditFeedbackCallback: an image-picker request, whose result comes back in onActivityResult, and
 * a commit, which is submitted with memo and from attached. A successful commit clears the list
 * and reloads it. page, items and loading hold the paging state shared by these steps.
 */
package com.welvalor.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.feedback.BaseResponse;
import com.welvalor.sdk.feedback.FeedbackItem;
import com.welvalor.sdk.feedback.FeedbackPage;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.util.AppUtils;
import com.welvalor.sdk.widget.DropDownListView;
import com.welvalor.sdk.widget.EditFeedbackView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMainActivity extends BaseActivity2 implements EditFeedbackView.EditFeedbackCallback{

    private DropDownListView listView;
    private EditFeedbackView feedbackView;
    private FeedbackListAdapter adapter;
    private List<FeedbackItem> items;

    /**
     * Index sent with the next list request. It starts at 0 and is replaced by the response's next
     * index after each non-empty page.
     */
    private int page;

    private String from;

    private String memo;

    /**
     * Set while a list request is in flight, so repeated footer taps don't start duplicate
     * requests.
     */
    private boolean loading = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4099 is the request code passed to the picker in onOpenImagePicker; other results are
        // ignored here.
        if(resultCode == RESULT_OK && requestCode == 4099 && data != null){
            if(feedbackView != null ){
                ArrayList images = data.getParcelableArrayListExtra("select_result");
                feedbackView.setSelectedImages(images);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_feedback_main);
        if(FeedbackConfig.getInstance().isTranslucentStatusBar()){
            applyTranslucentStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
            setStatusBarDarkMode(FeedbackConfig.getInstance().isDarkMode());
        }
        // initData must run first because initViews attaches the adapter it creates, and loadData
        // uses the listView set up in initViews.
        initData();
        initViews(savedInstanceState);
        loadData(true);
    }

    protected void initData(){
        page = 0;
        items = new ArrayList<>();
        adapter = new FeedbackListAdapter(this, items);
        adapter.setTitleVisible(true);
        Intent arguments = getIntent();
        // from and memo stay null when the launcher left them out; onCommit only forwards non-null
        // values.
        if(arguments != null){
            from = arguments.getStringExtra("extra_from");
            memo = arguments.getStringExtra("extra_memo");
        }
    }

    protected void initViews(Bundle savedInstanceState){
        findViewById(R.id.feedback_top_title_main)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        findViewById(R.id.feedback_top_title_mine)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMine();
                    }
                });
        listView = (DropDownListView) findViewById(R.id.feedback_content_drop_down_list_view);
        feedbackView = new EditFeedbackView(this);
        feedbackView.setFromProblemsAction(false);
        feedbackView.setEditFeedbackCallback(this);
        feedbackView.setSeeMoreViewVisibility(View.VISIBLE);

        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        // Auto-loading is off, so new pages are fetched only from the footer's click listener.
        listView.setAutoLoadOnBottom(false);
        listView.addHeaderView(feedbackView);
        listView.setAdapter(adapter);
        listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        // Shows the footer's loading state, then requests the next page non-silently, so failures
        // and empty pages show a toast.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.startLoading();
                loadData(false);
            }
        });

        // listView的事件监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // Any scroll hides the soft keyboard and clears focus from the header's input fields.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                View currentFocusView = FeedbackMainActivity.this.getCurrentFocus();
                if (null != currentFocusView ) {
                    AppUtils.hideKeyboard(FeedbackMainActivity.this, currentFocusView );
                    currentFocusView.clearFocus();
                }
            }
        });
    }

    @Override
    public void onOpenImagePicker(ImagePickAction action) {
        if(action != null){
            // Ties the picker's result to the request code that onActivityResult checks.
            action.startForResult(this, 4099);
        }
    }

    private void openMine(){
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, FeedbackMineActivity.class);
            startActivity(intent);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Clears the header's input and the list and returns page to 0. This is the state that lets
     * loadData fetch the first page again.
     */
    private void resetList(){
        if(feedbackView != null) feedbackView.reset();
        if(items != null) items.clear();
        page = 0;
    }

    /**
     * Items are appended and page advanced only for a successful, non-empty page. For example,
     * page 0 returning 30 items with next index 1 gives 30 items and page 1. An empty page leaves
     * page unchanged and shows the no-more-data toast unless silent. A failed or null response
     * changes nothing.
     */
    private void appendPage(FeedbackPage entity, boolean silent){
        if(entity != null && entity.isSuccess()){
            if(entity.getItems() != null && entity.getItems().size() > 0) {
                items.addAll(entity.getItems());
                page = entity.getNextIndex();
                if(adapter != null){
                    adapter.setFeedbackList(items);
                }
            } else {
                if(!silent) showToast(getString(R.string.feedback_no_more_data_text));
            }
        }
    }

    /**
     * silent suppresses the toasts, so the initial load on create shows no messages.
     */
    protected void loadData(final boolean silent){
        if(!AppUtils.isNetworkConnected(this)){
            listView.finishLoading();
            if(!silent) showToast(getString(R.string.feedback_network_disabled));
            return;
        }
        // Page can only be 0 with items present when the last response set the next index to 0, so
        // this is treated as the end of the list.
        if(page == 0 && items != null && items.size() > 0){
            if(!silent) showToast(getString(R.string.feedback_no_more_data_text));
            listView.finishLoading();
            return;
        }
        if(loading) return;
        loading = true;
        // Requests 30 items. Both callbacks act only when the token matches the 4097L passed here,
        // so replies tagged with other tokens are ignored.
        FeedbackApi.getFeedbackList(this, page, 30, 4097L, new FeedbackCallback() {
            @Override
            public void onResult(long token, String response) {
                if(4097L == token){
                    loading = false;
                    // The footer's loading state is ended before parsing, so it stops even if the
                    // response holds no items.
                    listView.finishLoading();
                    FeedbackPage result = FeedbackPage.fromJson(response);
                    appendPage(result, silent);
                }
            }

            @Override
            public void onError(long token, Throwable e) {
                if(4097L == token){
                    loading = false;
                    listView.finishLoading();
                }
            }
        });
    }

    @Override
    public void onCommit(Bundle extra) {
        if(extra == null) return;
        if(memo != null){
            extra.putString("feedback_memo", memo);
        }
        if(from != null){
            extra.putString("feedback_from", from);
        }
        FeedbackApi.submitFeedback(this, 4098L, extra, new FeedbackCallback() {
            @Override
            public void onResult(long token, String response) {
                BaseResponse result = BaseResponse.parse(response);
                // A null or unsuccessful parse is shown as a failure, using the server message
                // when one is present.
                if(result == null || !result.isSuccess()){
                    showCommitFailed(result != null ? result.getMessage() : null);
                    return;
                }
                onCommitSuccess();
            }

            @Override
            public void onError(long token, Throwable e) {
                showCommitFailed((String) null);
            }
        });
    }

    /**
     * The reset sets page back to 0 with an empty list, so loadData passes its end-of-list check
     * and refetches the first page, now including the new entry.
     */
    private void onCommitSuccess(){
        resetList();
        loadData(false);
        showToast(getString(R.string.feedback_commit_content_success_tips));
    }

    /**
     * An empty or null message falls back to the generic commit-failed text.
     */
    private void showCommitFailed(String message){
        if(TextUtils.isEmpty(message)){
            message = getString(R.string.feedback_commit_content_failed_text);
        }
        showToast(message);
    }

}
