// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout holding a header,
// the content and a footer; pulling the content down past the header's height refreshes, reaching the end of a
// RecyclerView loads more, each through its listener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {

    private static final float DRAG_RATE = 0.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private int headerHeight = DensityUtil.dp2px(100);

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean translateContent = true;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;

    private RefreshState state = RefreshState.None;
    private int spinner;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
                if (child.getLayoutParams().height > 0) {
                    headerHeight = child.getLayoutParams().height;
                }
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header != null) {
            header.onInitialized(this, headerHeight, headerHeight);
            if (header.getSpinnerStyle() != SpinnerStyle.Translate) {
                bringChildToFront(header.getView());
            }
        }
        // Loading more starts only when RecyclerView content scrolls to its end. There is no
        // pull-up gesture as in the library.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        autoLoadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            header.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(
                    header.getSpinnerStyle() == SpinnerStyle.MatchLayout ? height : headerHeight, MeasureSpec.EXACTLY));
        }
        if (footer != null) {
            footer.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (header != null) {
            View view = header.getView();
            if (header.getSpinnerStyle() == SpinnerStyle.Translate) {
                view.layout(0, -headerHeight, width, 0);
            } else {
                view.layout(0, 0, width, view.getMeasuredHeight());
            }
        }
        if (footer != null) {
            View view = footer.getView();
            // The footer sits fixed over the bottom of the content and never moves, while the
            // library places it below the content and pulls it into view.
            view.layout(0, height - view.getMeasuredHeight(), width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && enableRefresh && header != null && state == RefreshState.None
                        && ev.getY() - downY > touchSlop && content != null && !content.canScrollVertically(-1)) {
                    dragging = true;
                    downY = ev.getY();
                    setState(RefreshState.PullDownToRefresh);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The pull follows the finger linearly at half speed (a 300px drag moves the
                // spinner 150px), without the library's damping as the pull grows.
                moveSpinner(Math.max(0, (int) ((ev.getY() - downY) * DRAG_RATE)), true);
                if (spinner >= headerHeight && state == RefreshState.PullDownToRefresh) {
                    setState(RefreshState.ReleaseToRefresh);
                } else if (spinner < headerHeight && state == RefreshState.ReleaseToRefresh) {
                    setState(RefreshState.PullDownToRefresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (spinner >= headerHeight) {
                    startRefresh();
                } else {
                    // The spinner jumps back at once, while the library animates the header
                    // closed.
                    moveSpinner(0, false);
                    setState(RefreshState.None);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        if (content != null && translateContent) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            float percent = (float) offset / headerHeight;
            if (header.getSpinnerStyle() == SpinnerStyle.Translate) {
                header.getView().setTranslationY(offset);
            }
            if (isDragging) {
                header.onPulling(percent, offset, headerHeight, headerHeight);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderPulling(header, percent, offset, headerHeight, headerHeight * 2);
                }
            } else {
                header.onReleasing(percent, offset, headerHeight, headerHeight);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderReleasing(header, percent, offset, headerHeight, headerHeight * 2);
                }
            }
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        // The multi-purpose listener hears no state changes here, unlike the library, which passes
        // each change to it as well.
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, oldState, newState);
        }
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        // The header snaps open to its full height here, while the library animates it open.
        moveSpinner(headerHeight, false);
        if (header != null) {
            header.onReleased(this, headerHeight, headerHeight);
        }
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, headerHeight, headerHeight);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void autoLoadMore() {
        if (enableLoadMore && enableAutoLoadMore && state == RefreshState.None && loadMoreListener != null) {
            setState(RefreshState.Loading);
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Refreshes as if pulled, when refreshing is enabled and nothing runs. */
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    public boolean autoRefresh(int delayed) {
        return autoRefresh(delayed, 0, DRAG_RATE);
    }

    /**
     * duration and dragRate are ignored here, while the library uses them to animate the header
     * open before refreshing.
     */
    public boolean autoRefresh(int delayed, int duration, float dragRate) {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        postDelayed(() -> {
            if (state == RefreshState.None) {
                setState(RefreshState.PullDownToRefresh);
                startRefresh();
            }
        }, delayed);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            if (state == RefreshState.Refreshing) {
                if (header != null) {
                    header.onFinish(this, true);
                }
                setState(RefreshState.RefreshFinish);
                moveSpinner(0, false);
                setState(RefreshState.None);
            }
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> {
            if (state == RefreshState.Loading) {
                setState(RefreshState.LoadFinish);
                setState(RefreshState.None);
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    public RefreshState getState() {
        return state;
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether a fling that reaches the end of the content bounces back. */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        // Only the content view's own over-scroll mode changes here, while the library bounces the
        // content itself with its spinner after a fling.
        if (content != null) {
            content.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
        }
        return this;
    }

    public SmartRefreshLayout setHeaderHeightPx(int height) {
        headerHeight = height;
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshKernel requestDefaultHeaderTranslationContent(boolean translation) {
        translateContent = translation;
        return this;
    }
}
