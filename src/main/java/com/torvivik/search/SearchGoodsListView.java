/*
 * Wraps a RecyclerView whose vertical LinearLayoutManager and SearchGoodsListAdapter are created
 * together by initAdapter. initAdapter has to run before any other method here, because both
 * fields stay null until then. Click listeners, the footer, the paging source and the data are all
 * passed on to the adapter. Visible positions and the go-top signals come from the layout manager.
 * recycle removes the scroll listeners and detaches the adapter.
 */
package com.torvivik.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torvivik.view.RecyclerViewPlus;
import com.torvivik.view.callback.OnItemClickListener;
import com.torvivik.view.callback.ScrollStateListener;

import java.util.List;

/**
 * The goods list of one search result page, on SearchGoodsListAdapter: rows, a footer, paging
 * through the page state, and the go-top callbacks by scroll position.
 */
public class SearchGoodsListView extends RecyclerView {
    private SearchGoodsListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public SearchGoodsListView(Context context) {
        this(context, null);
    }

    public SearchGoodsListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initAdapter() {
        layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        adapter = new SearchGoodsListAdapter();
        setAdapter(adapter);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        adapter.addOnItemlistenrer(listener);
    }

    /**
     * The wrapper hands back the same footer instance each time the adapter asks it to create the
     * view.
     */
    public void addFooterView(final View footer) {
        adapter.addFooter(new RecyclerViewPlus.HeaderFooterItemAdapter.ViewHolderWrapper() {
            @Override
            protected View onCreateView(ViewGroup parentView) {
                return footer;
            }
        });
    }

    public void setPageStateProvider(SearchPageState pageState) {
        adapter.addLazyLoadListener(pageState);
    }

    /**
     * The go-top button shows once the first visible row reaches showPosition and hides again
     * above hidePosition.
     */
    public void setScrollStateListener(final ScrollStateListener listener, final int showPosition, final int hidePosition) {
        // Runs on every scroll event, so the listener is called again and again while the first
        // row stays past either bound. Example with showPosition 10 and hidePosition 5: first row
        // 12 calls onScrollUp, 7 calls nothing, 3 calls onScrollDown. An empty list reports -1,
        // which is below any hidePosition of 0 or more.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = layoutManager.findFirstVisibleItemPosition();
                if (first >= showPosition) {
                    listener.onScrollUp();
                } else if (first < hidePosition) {
                    listener.onScrollDown();
                }
            }
        });
    }

    public void setData(List<Object> data) {
        adapter.setList(data);
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public void recycle() {
        clearOnScrollListeners();
        setAdapter(null);
    }
}
