/*
 * Extends RecyclerView with three additions that share the attached adapter. Scroll callbacks go
 * to one optional listener, and an empty view has its visibility swapped with the list's according
 * to the content item count. An abstract adapter lays out header rows, then content rows, then
 * footer rows. Headers and footers are registered as creator objects under negative keys that
 * double as their view types, so content view types must be zero or above. setAdapter moves the
 * data observer to the new adapter and, for a grid, installs a span lookup; when the adapter
 * already has headers or footers, setLayoutManager must be called first.
 */
package com.torvivik.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with empty view and header/footer support
 */
public class RecyclerViewPlus extends RecyclerView {

    private static final String TAG = RecyclerViewPlus.class.getSimpleName();

    @Nullable
    private View emptyView;

    /**
     * Holds the last manager passed to setLayoutManager; setAdapter reads it to choose the span
     * handling.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Single receiver for forwarded scroll callbacks; while it is null, callbacks are dropped.
     */
    private RecyclerItemListener scrollListener;

    /**
     * Forwards the scroll callbacks: the dx/dy one to onScrolled and the newState one to
     * onScrollStateChanged. Each is forwarded only while a listener is set.
     */
    private OnScrollListener forwardingScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }
    };

    public abstract static class HeaderFooterItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Subclasses must return this type for content rows, because only these holders reach
         * onBindContentViewHolder.
         */
        public static class ContentViewHolder extends RecyclerView.ViewHolder {

            public ContentViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Creator for one header or footer row. The same instance is the handle passed to
         * removeHeader and removeFooter, where indexOfValue matches it by identity.
         */
        public abstract static class ViewHolderWrapper {

            protected abstract View onCreateView(ViewGroup parentView);

            private RecyclerView.ViewHolder createViewHolder(ViewGroup parentView) {
                // This holder is not a ContentViewHolder, so the bind method never binds
                // header or footer rows.
                return new RecyclerView.ViewHolder(onCreateView(parentView)) {
                };
            }
        }

        private SparseArray<ViewHolderWrapper> headerCreators;
        private SparseArray<ViewHolderWrapper> footerCreators;
        private int headerCount;
        private int footerCount;
        /**
         * Headers and footers share this counter, and it is only ever decremented. Each creator
         * therefore gets a distinct key (-1, -2, -3 and so on), and keys of removed creators are
         * never reused.
         */
        private int keyCounter;

        /**
         * @return whether position value indicates header
         */
        public boolean isHeader(int position) {
            // Positions are adapter positions with headers first; with 2 headers, positions 0 and
            // 1 are headers.
            return headerCount != 0 && position < headerCount;
        }

        /**
         * @return whether position value indicates footer
         */
        public boolean isFooter(int position) {
            // With 2 headers and 5 content items, positions 7 and up are footers.
            return footerCount != 0 && position >= headerCount + getContentItemCount();
        }

        /**
         * @return has header or footer
         */
        public boolean hasHeaderOrFooter() {
            return headerCount + footerCount > 0;
        }

        /**
         * @return has header
         */
        public boolean hasHeader() {
            return headerCount > 0;
        }

        /**
         * @return has footer
         */
        public boolean hasFooter() {
            return footerCount > 0;
        }

        /**
         * @return header counts
         */
        public int getHeaderCount() {
            return headerCount;
        }

        /**
         * @return footer counts
         */
        public int getFooterCount() {
            return footerCount;
        }

        /**
         * Header and footer viewTypes are negative, so they can not collide
         * with the viewType returned by {@link HeaderFooterItemAdapter#getContentItemViewType(int)}.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // A negative type is a creator key; it is looked up among the headers first, and a key
            // not found there goes to the footer path.
            if (viewType < 0) {
                if (headerCreators != null && headerCreators.get(viewType) != null) {
                    viewHolder = onCreateHeaderViewHolder(parent, viewType);
                } else {
                    viewHolder = onCreateFooterViewHolder(parent, viewType);
                }
            } else {
                viewHolder = onCreateContentView(parent, viewType);
            }
            return viewHolder;
        }

        /**
         * Header and footer positions map to the keys of their creators,
         * content positions to {@link HeaderFooterItemAdapter#getContentItemViewType(int)}.
         */
        @Override
        public final int getItemViewType(int position) {
            int viewType;

            int realContentItemCount = getContentItemCount();
            if (headerCount != 0 && position < headerCount) {
                // SparseArray keeps keys in ascending order, so position 0 maps to the most
                // negative key, which belongs to the header added most recently; headers added
                // with keys -1 then -2 appear as -2, -1.
                viewType = headerCreators.keyAt(position);
            } else if (footerCount != 0 && position >= headerCount + realContentItemCount) {
                viewType = footerCreators.keyAt(position - headerCount - realContentItemCount);
            } else {
                // Content positions are shifted past the headers before the subclass is asked;
                // negative content types are refused because they would be read as creator keys.
                viewType = getContentItemViewType(position - headerCount);
                if (viewType < 0) {
                    throw new RuntimeException("The contentItemViewType must be large than zero!");
                }
            }

            return viewType;
        }

        @Override
        public final int getItemCount() {
            // The content count is requested from the subclass on every call, so it must reflect
            // the current data.
            return headerCount + getContentItemCount() + footerCount;
        }

        public void addHeader(ViewHolderWrapper itemCreator) {
            if (headerCreators == null) {
                headerCreators = new SparseArray<>();
            }
            // The pre-decrement means the first key handed out is -1.
            headerCreators.put(--keyCounter, itemCreator);
            headerCount++;

            // A full refresh is used because adding a header shifts every later position.
            notifyDataSetChanged();
        }

        public void removeHeader(ViewHolderWrapper itemCreator) {
            if (headerCreators != null) {
                int index = headerCreators.indexOfValue(itemCreator);
                if (index >= 0) {
                    headerCreators.removeAt(index);
                    headerCount--;
                }

                // The refresh runs even when the creator was not found.
                notifyDataSetChanged();
            }
        }

        public void addFooter(ViewHolderWrapper itemCreator) {
            if (footerCreators == null) {
                footerCreators = new SparseArray<>();
            }
            footerCreators.put(--keyCounter, itemCreator);
            footerCount++;

            notifyDataSetChanged();
        }

        public void removeFooter(ViewHolderWrapper itemCreator) {
            if (footerCreators != null) {
                int index = footerCreators.indexOfValue(itemCreator);
                if (index >= 0) {
                    footerCreators.removeAt(index);
                    footerCount--;
                }

                notifyDataSetChanged();
            }
        }

        /**
         * Only content view holders are bound; the position passed on excludes the headers.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ContentViewHolder) {
                // With 2 headers, adapter position 3 binds content item 1.
                onBindContentViewHolder((ContentViewHolder) viewHolder, position - headerCount);
            }
        }

        /**
         * @return real viewType of contentItemView
         */
        protected int getContentItemViewType(int position) {
            // The default gives every content row type 0; overrides must return 0 or more.
            return 0;
        }

        /**
         * @return header viewHolder
         */
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // viewType must be a key present in headerCreators; onCreateViewHolder checks this
            // before calling.
            return headerCreators == null ? null : headerCreators.get(viewType).createViewHolder(parent);
        }

        /**
         * @return footer viewHolder
         */
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return footerCreators == null ? null : footerCreators.get(viewType).createViewHolder(parent);
        }

        /**
         * @return content viewHolder
         */
        public abstract ContentViewHolder onCreateContentView(ViewGroup parent, int viewType);

        /**
         * @param position position within the content list, header counts already subtracted
         */
        protected abstract void onBindContentViewHolder(ContentViewHolder viewHolder, int position);

        /**
         * @return the item counts of content list, without headers and footers
         */
        public abstract int getContentItemCount();
    }

    public RecyclerViewPlus(Context context) {
        super(context);
        init();
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // forwardingScrollListener is already set here, because instance field initialisers run
        // before the rest of the constructor body.
        addOnScrollListener(forwardingScrollListener);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListviewScrollListener(RecyclerItemListener listener) {
        scrollListener = listener;
    }

    private void updateEmptyView() {
        // Nothing happens until both an empty view and an adapter exist; setEmptyView and each
        // observer callback run this check again.
        if (emptyView != null && getAdapter() != null) {
            Adapter adapter = getAdapter();

            final int realItemCount;

            // Headers and footers are not counted, so a list with only headers still shows the
            // empty view.
            if (adapter instanceof HeaderFooterItemAdapter) {
                realItemCount = ((HeaderFooterItemAdapter) adapter).getContentItemCount();
            } else {
                realItemCount = adapter.getItemCount();
            }

            // The list and the empty view are toggled in opposite directions: 0 content items
            // hides the list and shows the empty view.
            emptyView.setVisibility(realItemCount > 0 ? GONE : VISIBLE);
            setVisibility(realItemCount > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setLayoutManager(final LayoutManager layout) {
        super.setLayoutManager(layout);
        this.layoutManager = layout;
    }

    /**
     * Re-checks the empty view after full changes, insertions and removals in the attached
     * adapter; setAdapter keeps it registered only on the current adapter.
     */
    public final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first stops the old adapter from driving the empty view after the
            // swap.
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // 解决HeaderFooterItemAdapter的header/footer 占一行spanSize的问题
        if (adapter instanceof HeaderFooterItemAdapter && (((HeaderFooterItemAdapter) adapter).hasHeaderOrFooter() || layoutManager instanceof GridLayoutManager)) {
            if (layoutManager == null) {
                // The check reads the field set by setLayoutManager, so this throws when the
                // adapter already has headers or footers and is set before any layout manager.
                throw new RuntimeException("setLayoutManager() must be called before than setAdapter()");
            } else {
                // Only a LinearLayoutManager or its GridLayoutManager subclass passes; for a
                // non-grid linear manager nothing more is done.
                if (layoutManager instanceof LinearLayoutManager) {
                    final HeaderFooterItemAdapter headerFooterAdapter = (HeaderFooterItemAdapter) adapter;
                    if (layoutManager instanceof GridLayoutManager) {
                        final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Evaluated on every lookup against the adapter's current counts:
                                // content rows span 1, header and footer rows take
                                // gridLayoutManager.getSpanCount().
                                return !headerFooterAdapter.isHeader(position) && !headerFooterAdapter.isFooter(position) ? 1 : gridLayoutManager.getSpanCount();
                            }
                        });
                    }
                } else {
                    throw new RuntimeException("The layoutManager must be the instance of LinearLayoutManager or GridLayoutManager when hasHeaderFooter");
                }
            }
        }
    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;

        // The current adapter's count is applied at once, so the empty view is correct before the
        // next data change.
        updateEmptyView();
    }
}
