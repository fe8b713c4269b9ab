/*
 * LinearLayout that tells a HeaderTouchListener when a touch gesture starts inside it and when it
 * ends. It only watches events as they pass through interception and never consumes them. As a
 * result, child views still handle every touch.
 */
package com.torvivik.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.torvivik.view.listener.HeaderTouchListener;

public class BuyCartHeaderLinearLayout extends LinearLayout {

    public void setOnHeaderTouchListener(HeaderTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * May stay null. In that case touch events pass through without any callback.
     */
    private HeaderTouchListener touchListener;

    public BuyCartHeaderLinearLayout(Context context) {
        super(context);
    }

    public BuyCartHeaderLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyCartHeaderLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN reports true, while UP and CANCEL both report false, so a cancelled gesture still
        // ends the pressed state. MOVE and other actions are ignored.
        if(ev != null){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    if(touchListener != null){
                        touchListener.onHeaderTouch(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(touchListener != null){
                        touchListener.onHeaderTouch(false);
                    }
                    break;
            }
        }
        // Defers to the parent's decision, so intercepting is never forced here.
        return super.onInterceptTouchEvent(ev);
    }
}
