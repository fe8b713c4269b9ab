/*
 * Compound view that inflates view_empty and shows one of two states in the same image and text
 * views. One is the empty state, whose resources can be changed; the other is a fixed
 * network-error state. The retry text appears only in the error state, and its clicks go to the
 * Releasable listener.
 */
package com.torvivik.home.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.home.callback.Releasable;

public class EmptyView extends LinearLayout {

    /**
     * Defaults used by showEmpty until setEmptyText or setEmptyView replaces them.
     */
    private int emptyTextRes = R.string.empty_search_hint;
    private int emptyImageRes = R.drawable.empty_search;

    private TextView hintView;
    private Releasable emptyListener;
    private TextView retryView;
    private ImageView imageView;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        imageView = (ImageView) findViewById(R.id.iv_hint);
        hintView = (TextView) findViewById(R.id.tv_hint);
        retryView = (TextView) findViewById(R.id.click_retry);
        // The listener is read at click time, so one set after inflation still receives clicks.
        // With no listener set, a click does nothing.
        retryView.setOnClickListener(view -> {
                    if (emptyListener != null) {
                        emptyListener.release();
                    }
                }
        );
    }

    /**
     * Only stores the id; the change appears on the next showEmpty call, not right away.
     * setEmptyView behaves the same for the image.
     */
    public void setEmptyText(int resId) {
        this.emptyTextRes = resId;
    }

    public void setEmptyView(int resId) {
        this.emptyImageRes = resId;
    }

    public void setOnEmptyClickListener(Releasable emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Leaves the stored empty resources untouched, so a later showEmpty brings them back.
     */
    public void showNetError() {
        imageView.setImageResource(R.drawable.net_error);
        hintView.setText(R.string.net_error_hint);
        retryView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        imageView.setImageResource(emptyImageRes);
        hintView.setText(emptyTextRes);
        retryView.setVisibility(View.GONE);
    }
}
