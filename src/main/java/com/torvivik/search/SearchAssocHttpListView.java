/*
 * RecyclerView that lists suggestions for the typed keyword. search stores the keyword and asks
 * SearchSuggestLoader to load suggestions. The loader answers through onAssocsLoaded, which fills
 * AssocAdapter only when the reply matches the latest keyword and suggestions are enabled. The
 * enabled flag is taken from each search call. release empties the adapter and detaches the
 * loader, after which search loads nothing.
 */
package com.torvivik.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torvivik.os.ActivityTracker;
import com.torvivik.search.model.SearchAssoc;

import java.util.List;

/**
 * 输入联想词显示控件
 */
public class SearchAssocHttpListView extends RecyclerView implements AssocListener {
    private SearchSuggestLoader presenter;

    private AssocAdapter adapter;

    private boolean assocEnabled = false; // 自动联想默认关闭

    private Context context;// 上下文

    /**
     * Latest requested keyword; replies for any other keyword are discarded, so a slow reply to
     * earlier input cannot replace newer suggestions.
     */
    private String keyword;// 输入内容

    public SearchAssocHttpListView(Context context) {
        this(context, null);
    }

    public SearchAssocHttpListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchAssocHttpListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The application context is kept instead of the activity; a null context falls back to
        // the tracked application.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = ActivityTracker.getApplication();
        }

        this.init();
    }

    public SearchAssocHttpListView init() {
        presenter = new SearchSuggestLoader();
        presenter.setListener(this);

        adapter = new AssocAdapter(context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        setAdapter(adapter);
        setLayoutManager(layoutManager);
        return this;
    }

    public void setItemClickListener(KeywordCallback listener) {
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    private void clearAdapter() {
        if (adapter != null) {
            adapter.setAssocs(null, "");
        }
    }

    /**
     * 联想搜索
     *
     * @param s             关键字
     * @param assocsEnabled 联想开关
     */
    public void search(String s, boolean assocsEnabled) {
        assocEnabled = assocsEnabled;

        if (TextUtils.isEmpty(s)) {
            // 内容传空->清空adapter数据
            keyword = null;
            clearAdapter();
            return;
        }

        if (presenter == null) {
            return;
        }

        keyword = s;
        presenter.loadSuggestions(s);
    }

    @Override
    public void onAssocsLoaded(String keyword, List<SearchAssoc> assocs) {
        if (TextUtils.isEmpty(keyword) || !keyword.equals(this.keyword)) {
            return;
        }

        // A null list or disabled suggestions empties the list instead of leaving stale entries.
        if (assocs != null && assocEnabled) {
            adapter.setAssocs(assocs, this.keyword);
        } else {
            clearAdapter();
        }
    }

    public void release() {
        if (adapter != null) {
            adapter.setAssocs(null, "");
            adapter = null;
        }

        if (presenter != null) {
            // The loader is notified before the reference is dropped.
            presenter.onCallback();
            presenter = null;
        }
    }
}
