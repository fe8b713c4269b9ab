/*
 * A vertical RecyclerView whose attached adapter is a HeaderFooterAdapter wrapping the
 * GoodsListAdapter. Data and listeners go to the inner adapter, while change notices and footers
 * go to the wrapper. Positions reported to callers subtract the wrapper's header rows, so they
 * index the goods.
 */
package com.torvivik.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.torvivik.bean.Goods;
import com.torvivik.search.SearchPageState;
import com.torvivik.view.callback.OnItemClickListener;
import com.torvivik.view.callback.ScrollStateListener;
import com.torvivik.view.goodslist.GoodsListAdapter;
import com.torvivik.view.goodslist.HeaderFooterAdapter;

import java.util.List;

/**
 * The goods list of the home tab and the goods-list pages: goods rows (GoodsListAdapter) with a
 * footer (HeaderFooterAdapter), paging through the page state and a go-top hint.
 */
public class CommonGoodsListView extends RecyclerView {

    /**
     * Holds the goods rows and receives the data, click listener and page loader.
     */
    private GoodsListAdapter goodsAdapter;
    /**
     * The adapter the RecyclerView actually displays, so change notices must go to it.
     */
    private HeaderFooterAdapter adapter;
    private View footerView;

    public CommonGoodsListView(Context context) {
        this(context, null);
    }

    public CommonGoodsListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The goods adapter gets an Activity only when the context is one; any other context
        // passes null.
        goodsAdapter = new GoodsListAdapter(context instanceof Activity ? (Activity) context : null);
        adapter = new HeaderFooterAdapter(goodsAdapter);
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        goodsAdapter.setItemClickListener(listener);
    }

    /** Pages are asked for through pageState as the rows near the end bind. */
    public void setPageState(SearchPageState pageState) {
        // The page state is handed to the goods adapter as its loader.
        goodsAdapter.setLoader(pageState);
    }

    /**
     * onScrollUp once the first visible row is at showFromPos or below it, onScrollDown once it is
     * above hideBelowPos.
     */
    public void setScrollStateListener(final ScrollStateListener listener, final int showFromPos, final int hideBelowPos) {
        // Each call adds one more listener; earlier ones stay attached.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll event, not only when a threshold is crossed. With
                // showFromPos 10 and hideBelowPos 5, a first row of 12 fires onScrollUp each time,
                // 3 fires onScrollDown, and 7 fires neither.
                int first = getFirstVisiblePosition();
                if (first >= showFromPos) {
                    listener.onScrollUp();
                } else if (first < hideBelowPos) {
                    listener.onScrollDown();
                }
            }
        });
    }

    public void setFooterView(View footer) {
        // The previous footer is removed first, so the list keeps at most one footer from this
        // method.
        if (footerView != null) {
            adapter.removeFooter(footerView);
        }
        footerView = footer;
        adapter.addFooter(footer);
        // The wrapper is notified because it is the adapter the RecyclerView displays.
        adapter.notifyDataSetChanged();
    }

    public void setData(List<Goods> goods) {
        goodsAdapter.setGoods(goods);
        // The goods go to the inner adapter, but the change notice goes to the wrapper, which owns
        // the displayed positions.
        adapter.notifyDataSetChanged();
    }

    /** Positions are those of the goods: header rows are not counted. */
    public int getFirstVisiblePosition() {
        int pos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        // A negative value (no visible row) is returned as is. Otherwise the header count is
        // subtracted and the result clamped at 0: with 2 headers, row 1 gives 0 and row 5 gives 3.
        return pos < 0 ? pos : Math.max(pos - adapter.getHeaderCount(), 0);
    }

    public int getLastVisiblePosition() {
        int pos = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        return pos < 0 ? pos : Math.max(pos - adapter.getHeaderCount(), 0);
    }

    public void release() {
        // The adapter is detached from the view before the wrapper is released.
        setAdapter(null);
        adapter.release();
    }
}
