/*
 * A NestedScrollView that reports each new vertical scroll offset to an ErrorCallback set through
 * setOnScrollListener.
 */
package com.torvivik.user;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.torvivik.user.callback.ErrorCallback;

public class UserScrollView extends NestedScrollView {

    /**
     * Null until set; while null, scrolling reports nothing.
     */
    private ErrorCallback scrollListener;
    public UserScrollView(Context context) {
        this(context, null);
    }

    public UserScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnScrollListener(ErrorCallback scrollListener)
    {
        this.scrollListener = scrollListener;
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null){
            // Only the new top offset t is passed, through onError; the horizontal and old offsets
            // are ignored.
            scrollListener.onError(t);
        }
    }
}
