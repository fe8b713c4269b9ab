/*
 * A full-width list footer with four states set by the show methods. Only the error state is
 * clickable, and a tap in that state calls whatever retry listener is set at that moment.
 */
package com.torvivik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivik.R;

/**
 * The footer of a paged list: idle (empty), loading the next page, no more data, or a failed load
 * that retries on a tap.
 */
public class FooterView extends LinearLayout {

    private final View progressView;
    private final TextView textView;
    /**
     * Read when the tap happens, so it may be set or replaced after showError.
     */
    private View.OnClickListener retryListener;

    public FooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_list_footer, this, true);
        progressView = findViewById(R.id.footer_progress);
        textView = (TextView) findViewById(R.id.footer_text);
        // Makes the footer fill the list's width and wrap its content's height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A new footer starts idle: nothing shown and not clickable.
        showIdle();
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void showIdle() {
        // setOnClickListener(null) still leaves the view clickable, so setClickable(false) is
        // needed to stop taps from being taken in this state.
        setOnClickListener(null);
        setClickable(false);
        progressView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public void showLoading() {
        setOnClickListener(null);
        setClickable(false);
        progressView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.footer_loading);
    }

    public void showNoMore() {
        setOnClickListener(null);
        setClickable(false);
        progressView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.footer_no_more);
    }

    public void showError() {
        progressView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.footer_error);
        // Setting a listener makes the view clickable again; the next non-error state removes it.
        setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
        });
    }
}
