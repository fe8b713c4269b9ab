/*
 * Wraps a GoodsListAdapter so that header views appear before its rows and footer views after
 * them, all in one RecyclerView. Adapter positions fall into three ranges, set by the header count
 * and the inner item count. Header and footer positions map to view types above fixed bases; the
 * remaining positions are shifted down by the header count and passed to the inner adapter's
 * inflateHolder and bindGoods. Header and footer views arrive ready-made and are wrapped as they
 * are, never bound.
 */
package com.torvivik.view.goodslist;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header keys are the view tag plus 100000 and footer keys the view tag plus 10000; any other
     * view type is treated as an inner goods row.
     */
    private static final int HEADER_VIEW_TYPE_BASE = 100000;

    private static final int FOOTER_VIEW_TYPE_BASE = 10000;

    private GoodsListAdapter innerAdapter;

    /**
     * Keyed by tag plus base, so two views with the same tag share one slot, and the later add
     * replaces the earlier view.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();

    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public HeaderFooterAdapter(GoodsListAdapter subAdapter) {
        innerAdapter = subAdapter;
    }


    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Example: with 2 headers and 5 goods, positions 7 and above are footers.
        return position >= getHeaderCount() + getInnerItemCount();
    }

    public void addHeader(View header) {
        headerViews.put(getViewTag(header) + HEADER_VIEW_TYPE_BASE, header);
    }

    public void removeHeader(View header) {
        headerViews.remove(getViewTag(header) + HEADER_VIEW_TYPE_BASE);
    }

    public void addFooter( View footer) {
        footerViews.put(getViewTag(footer) + FOOTER_VIEW_TYPE_BASE, footer);
    }

    public void removeFooter(View footer) {
        footerViews.remove(getViewTag(footer) + FOOTER_VIEW_TYPE_BASE);
    }

    private int getViewTag(View view) {
        int viewTag = 0;
        // A null or non-Integer tag makes the cast throw, and the catch maps it to 0, so an
        // untagged view gets key base plus 0.
        try {
            viewTag = (int) view.getTag();
        } catch (Exception e) {
            viewTag = 0;
        }
        return viewTag;
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * Afterwards the inner adapter is null, and counting, typing and binding all dereference it,
     * so this wrapper must no longer be attached to a RecyclerView.
     */
    public void release() {
        headerViews.clear();
        footerViews.clear();
        innerAdapter.setGoods(null);
        innerAdapter = null;
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }

        public static HeaderFooterViewHolder wrap(View view) {
            return new HeaderFooterViewHolder(view);
        }

        public static HeaderFooterViewHolder create(Context context, ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new HeaderFooterViewHolder(itemView);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType builds header types from position plus 100000, so a header is found here
        // only if its tag equals its index among the headers; the same holds for footers relative
        // to 10000.
        if (headerViews.get(viewType) != null) {
            return HeaderFooterViewHolder.wrap(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return HeaderFooterViewHolder.wrap(footerViews.get(viewType));
        } else {
            return innerAdapter.inflateHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Example: with 2 headers, 5 goods and 1 footer, position 1 gives type 100001,
            // position 3 maps to inner index 1, and position 7 gives footer type 10000.
            return position + HEADER_VIEW_TYPE_BASE;
        } else if (isFooterPosition(position)) {
            int positionOffset = position - getHeaderCount() - getInnerItemCount();
            return positionOffset + FOOTER_VIEW_TYPE_BASE;
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views come already filled in, so only goods rows are bound, at their
        // index inside the goods list.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        // The cast holds because every type that is neither header nor footer is created by
        // inflateHolder.
        innerAdapter.bindGoods((GoodsListAdapter.GoodsViewHolder) holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getInnerItemCount() + getFooterCount();
    }

    private int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }
}
