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

    private RecyclerView.LayoutManager layoutManager;

    private RecyclerItemListener scrollListener;

    /**
     * Forwards the scroll callbacks: the dx/dy one to onItemRangeChanged and the newState one to
     * onItemChanged. Each is forwarded only while a listener is set.
     */
    private u2d3e forwardingScrollListener = new u2d3e() {
        @Override
        public void ϲ(RecyclerView recyclerView, int dx, int dy) {
            super.ϲ(recyclerView, dx, dy);
            if (scrollListener != null) {
                scrollListener.onItemRangeChanged(recyclerView, dx, dy);
            }
        }

        @Override
        public void ϲ(RecyclerView recyclerView, int newState) {
            super.ϲ(recyclerView, newState);
            if (scrollListener != null) {
                scrollListener.onItemChanged(recyclerView, newState);
            }
        }
    };

    public abstract static class HeaderFooterAdapter extends RecyclerView.u3f2_2 {

        public static class HeaderFooterViewHolder extends RecyclerView.u1e6b {

            public HeaderFooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        public abstract static class HeaderFooterItemCreator {

            protected abstract View onCreateView(ViewGroup parentView);

            private RecyclerView.u1e6b createViewHolder(ViewGroup parentView) {
                // This holder is not a HeaderFooterViewHolder, so the bind method never binds
                // header or footer rows.
                return new RecyclerView.u1e6b(onCreateView(parentView)) {
                };
            }
        }

        private SparseArray<HeaderFooterItemCreator> headerCreators;
        private SparseArray<HeaderFooterItemCreator> footerCreators;
        private int headerCount;
        private int footerCount;
        /**
         * Keys are shared by headers and footers and only ever decremented (-1, -2, …). A key is
         * therefore never reused after removal, and every header or footer viewType is negative.
         */
        private int keyCounter;

        /**
         * @return whether position value indicates header
         */
        public boolean isHeader(int position) {
            // Headers occupy positions [0, headerCount), content follows, and footers take the
            // last footerCount positions.
            return headerCount != 0 && position < headerCount;
        }

        /**
         * @return whether position value indicates footer
         */
        public boolean isFooter(int position) {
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
         * with the viewType returned by {@link HeaderFooterAdapter#getContentItemViewType(int)}.
         */
        @Override
        public final RecyclerView.u1e6b ϲ(ViewGroup parent, int viewType) {
            RecyclerView.u1e6b viewHolder;
            // A negative type not found among the header creators is assumed to be a footer.
            if (viewType < 0) {
                if (headerCreators != null && headerCreators.get(viewType) != null) {
                    viewHolder = onCreateHeaderViewHolder(parent, viewType);
                } else {
                    viewHolder = onCreateFooterViewHolder(parent, viewType);
                }
            } else {
                viewHolder = onCreateContentViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        /**
         * Header and footer positions map to the keys of their creators,
         * content positions to {@link HeaderFooterAdapter#getContentItemViewType(int)}.
         */
        @Override
        public final int ϲ(int position) {
            int viewType;

            int realContentItemCount = getContentItemCount();
            if (headerCount != 0 && position < headerCount) {
                // SparseArray orders entries by ascending key, and each newer key is smaller. The
                // most recently added header therefore appears first: adding A (-1) and then B
                // (-2) shows B at position 0. Footers follow the same rule.
                viewType = headerCreators.keyAt(position);
            } else if (footerCount != 0 && position >= headerCount + realContentItemCount) {
                viewType = footerCreators.keyAt(position - headerCount - realContentItemCount);
            } else {
                viewType = getContentItemViewType(position - headerCount);
                // Content view types must be zero or more, so they cannot clash with the negative
                // header and footer keys.
                if (viewType < 0) {
                    throw new RuntimeException("The contentItemViewType must be large than zero!");
                }
            }

            return viewType;
        }

        @Override
        public final int ϲ() {
            return headerCount + getContentItemCount() + footerCount;
        }

        public void addHeader(HeaderFooterItemCreator itemCreator) {
            if (headerCreators == null) {
                headerCreators = new SparseArray<>();
            }
            headerCreators.put(--keyCounter, itemCreator);
            headerCount++;

            㚉();
        }

        public void removeHeader(HeaderFooterItemCreator itemCreator) {
            if (headerCreators != null) {
                // indexOfValue matches by reference and removes only the first entry; the count
                // drops only if an entry was found.
                int index = headerCreators.indexOfValue(itemCreator);
                if (index >= 0) {
                    headerCreators.removeAt(index);
                    headerCount--;
                }

                㚉();
            }
        }

        public void addFooter(HeaderFooterItemCreator itemCreator) {
            if (footerCreators == null) {
                footerCreators = new SparseArray<>();
            }
            footerCreators.put(--keyCounter, itemCreator);
            footerCount++;

            㚉();
        }

        public void removeFooter(HeaderFooterItemCreator itemCreator) {
            if (footerCreators != null) {
                int index = footerCreators.indexOfValue(itemCreator);
                if (index >= 0) {
                    footerCreators.removeAt(index);
                    footerCount--;
                }

                㚉();
            }
        }

        /**
         * Only content view holders are bound; the position passed on excludes the headers.
         */
        @Override
        public final void ϲ(RecyclerView.u1e6b viewHolder, int position) {
            if (viewHolder instanceof HeaderFooterViewHolder) {
                bindContentViewHolder((HeaderFooterViewHolder) viewHolder, position - headerCount);
            }
        }

        /**
         * @return real viewType of contentItemView
         */
        protected int getContentItemViewType(int position) {
            return 0;
        }

        /**
         * @return header viewHolder
         */
        public RecyclerView.u1e6b onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return headerCreators == null ? null : headerCreators.get(viewType).createViewHolder(parent);
        }

        /**
         * @return footer viewHolder
         */
        public RecyclerView.u1e6b onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return footerCreators == null ? null : footerCreators.get(viewType).createViewHolder(parent);
        }

        /**
         * @return content viewHolder
         */
        public abstract HeaderFooterViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

        /**
         * @param position position within the content list, header counts already subtracted
         */
        protected abstract void bindContentViewHolder(HeaderFooterViewHolder viewHolder, int position);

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
        ϲ(forwardingScrollListener);
    }

    public void setListviewScrollListener(RecyclerItemListener listener) {
        scrollListener = listener;
    }

    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            u3f2_2 adapter = getAdapter();

            final int realItemCount;

            // Headers and footers are not counted, so an adapter with only headers or footers
            // still shows the empty view. While empty, this view itself is GONE.
            if (adapter instanceof HeaderFooterAdapter) {
                realItemCount = ((HeaderFooterAdapter) adapter).getContentItemCount();
            } else {
                realItemCount = adapter.ϲ();
            }

            emptyView.setVisibility(realItemCount > 0 ? GONE : VISIBLE);
            setVisibility(realItemCount > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setLayoutManager(final LayoutManager layout) {
        super.setLayoutManager(layout);
        // Kept for the check in setAdapter, so the layout manager must be set first.
        this.layoutManager = layout;
    }

    public final u3e98_2 dataObserver = new u3e98_2() {
        @Override
        public void ϲ() {
            super.ϲ();
            updateEmptyView();
        }
    };

    @Override
    public void setAdapter(@Nullable u3f2_2 adapter) {
        u3f2_2 oldAdapter = getAdapter();
        // Detached from the old adapter so it can no longer toggle the empty view.
        if (oldAdapter != null) {
            oldAdapter.Փ(dataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.ϲ(dataObserver);
        }

        // 解决HeaderFooterAdapter的header/footer 占一行spanSize的问题
        if (adapter instanceof HeaderFooterAdapter && ((HeaderFooterAdapter) adapter).hasHeaderOrFooter()) {
            if (layoutManager == null) {
                throw new RuntimeException("setLayoutManager() must be called before than setAdapter()");
            } else {
                if (layoutManager instanceof LinearLayoutManager) {
                    final HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
                    if (layoutManager instanceof GridLayoutManager) {
                        final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        gridLayoutManager.ϲ(new GridLayoutManager.u3e98_2() {
                            @Override
                            public int ϲ(int position) {
                                // Evaluated on every lookup against the adapter's current counts:
                                // content rows span 1, header and footer rows take
                                // gridLayoutManager.㺘().
                                return !headerFooterAdapter.isHeader(position) && !headerFooterAdapter.isFooter(position) ? 1 : gridLayoutManager.㺘();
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

        updateEmptyView();
    }
}
