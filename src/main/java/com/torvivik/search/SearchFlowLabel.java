/*
 * Tag chip in the search flow. bind shows a record's word, colours it and stores the record as the
 * tag. The word is middle-ellipsized to fit one screen row. On click it logs a statistic event by
 * label type and then passes the record to SearchRecordListener.
 */
package com.torvivik.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.search.model.SearchRecord;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.DisplayUtils;

/**
 * 搜索标签控件
 */
@SuppressLint("AppCompatCustomView")
public class SearchFlowLabel extends TextView {
    public static final int TYPE_HISTORY = 0;// 历史记录
    public static final int TYPE_HOT = 1;// 热词

    private int maxWidth = 0;
    private SearchRecordListener listener;

    public SearchFlowLabel(Context context) {
        this(context, null);
    }

    public SearchFlowLabel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFlowLabel(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Screen width minus twice the label padding and the start margin; e.g. a 1080 px screen
        // with 24 px padding and a 32 px margin gives 1080 - 48 - 32 = 1000 px.
        maxWidth = DisplayUtils.getScreenWidth() - context.getResources().getDimensionPixelOffset(R.dimen.search_label_padding) * 2
                - context.getResources().getDimensionPixelOffset(R.dimen.search_label_margin_start);
    }

    public void bind(SearchRecord record, SearchRecordListener listener, int recordType) {
        if (record == null) {
            return;
        }

        setText(ellipsize(record.word));
        setTag(record);
        setTextColor(record.getParsedColor());

        this.listener = listener;
        setOnClickListener(view -> {
            // Checked at click time, so after removeListener a tap neither logs nor calls back.
            if (this.listener != null) {
                // History taps log a fixed event; hot-word taps append the record's statistics
                // value to the event name.
                if (recordType == TYPE_HISTORY) {
                    WlbStatisticHelper.onEvent("search_C_his_tag");
                } else if (recordType == TYPE_HOT) {
                    // [统计--点击热词标签]
                    WlbStatisticHelper.onEvent("search_c_hot_tag_" + record.getStatistics());
                }

                this.listener.onRecordClick(record, recordType);
            }
        });
    }

    public void removeListener() {
        if (listener != null) {
            listener = null;
        }
    }

    private String ellipsize(String string) {
        // MIDDLE keeps both ends of the word; text that already fits in maxWidth is returned
        // whole.
        return (String) TextUtils.ellipsize(string, getPaint(),
                maxWidth, TextUtils.TruncateAt.MIDDLE);
    }
}
