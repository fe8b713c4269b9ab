/*
 * Extends WebView to report the start of each touch gesture through a SimpleCallback while leaving
 * event handling unchanged. The callback fires on an ACTION_DOWN seen in onInterceptTouchEvent,
 * before any scrolling happens. The parent's interception result is returned as is.
 */
package com.torvivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.torvivik.view.callback.SimpleCallback;

public class ScrollWebView extends WebView {

    private SimpleCallback scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (event != null) {
            // getAction is compared, not getActionMasked, so only the first pointer going down
            // matches. Later pointers report a pointer-down action and fall through.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (scrollListener != null) {
                        scrollListener.execute();
                    }
                    break;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Passing null stops the notifications.
     */
    public void setOnWebViewScrollChangeListener(SimpleCallback callback) {
        this.scrollListener = callback;
    }
}
