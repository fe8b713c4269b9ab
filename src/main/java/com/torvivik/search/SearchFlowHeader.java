/*
 * Section header row for SearchFlowLayout. bind stores the SearchRecord as the view tag, which the
 * layout reads when placing rows. It also shows the record's word and shows the action button only
 * for history. Tapping the button calls the Releasable listener's release. release here only drops
 * that listener.
 */
package com.torvivik.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.search.model.SearchRecord;

/**
 * 装饰性的文本头部
 */
public class SearchFlowHeader extends RelativeLayout {

    private TextView titleView;
    private ImageView actionButton;
    private Releasable listener;

    public SearchFlowHeader(Context context) {
        this(context, null);
    }

    public SearchFlowHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFlowHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Releasable listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind uses these views, so it must run after inflation has finished.
        titleView = findViewById(R.id.header_title);
        actionButton = findViewById(R.id.head_button);
    }

    public boolean bind(SearchRecord record, boolean isHistory) {
        if (record == null) {
            // Returns false so the caller knows that nothing was bound and no tag was set.
            return false;
        }
        setTag(record);
        titleView.setText(record.word);
        actionButton.setVisibility(isHistory ? VISIBLE : GONE);
        // The listener is read at click time, so a tap after release does nothing.
        actionButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.release();
            }
        });

        return true;
    }

    public void release() {
        if (listener != null) {
            listener = null;
        }
    }
}
