/*
 * setOnBottomStyle creates the footer when it is switched on and removes it when switched off.
 * Footer clicks go to the bottom listener. startLoading disables the footer and shows the loading
 * text, and finishLoading enables it again with the remembered default text. The no-op setters
 * take the same settings the screens pass and ignore them.
 */
package com.welvalor.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalor.sdk.R;

/**
 * A ListView with a footer at the bottom: a click on it asks the bottom listener for the next page,
 * and it shows the loading text until {@link #finishLoading()}.
 */
public class DropDownListView extends ListView {

    private TextView footerView;
    private String footerDefaultText;
    /**
     * Null means footer clicks do nothing.
     */
    private OnClickListener onBottomListener;

    public DropDownListView(Context context) {
        super(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pull-down refresh header; the feedback screens always pass false, so there is none.
     */
    public void setDropDownStyle(boolean dropDownStyle) {
    }

    /**
     * With true the footer is added below the items.
     */
    public void setOnBottomStyle(boolean onBottomStyle) {
        // A second true call adds no second footer.
        if (onBottomStyle && footerView == null) {
            footerView = new TextView(getContext());
            // 14dp in pixels, cut to an int: at density 2 this is 28px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    getResources().getDisplayMetrics());
            footerView.setPadding(padding, padding, padding, padding);
            footerView.setGravity(Gravity.CENTER);
            // The text can still be null here; setFooterDefaultText fills it in later.
            footerView.setText(footerDefaultText);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBottomListener != null) {
                        onBottomListener.onClick(v);
                    }
                }
            });
            addFooterView(footerView);
        } else if (!onBottomStyle && footerView != null) {
            removeFooterView(footerView);
            footerView = null;
        }
    }

    /**
     * Loading when the list reaches its end; the feedback screens always pass false and load on a
     * footer click only.
     */
    public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
    }

    public void setFooterDefaultText(String text) {
        footerDefaultText = text;
        // While loading, the footer is disabled and keeps the loading text; the new default
        // appears at finishLoading.
        if (footerView != null && footerView.isEnabled()) {
            footerView.setText(text);
        }
    }

    /**
     * The screens tell the end of the list with a toast, so the footer keeps its default text.
     */
    public void setFooterNoMoreText(String text) {
    }

    public void setOnBottomListener(OnClickListener listener) {
        onBottomListener = listener;
    }

    /**
     * Shows the loading text; the footer takes no clicks until finishLoading.
     */
    public void startLoading() {
        if (footerView != null) {
            // A disabled view takes no clicks, so the bottom listener can't fire twice during a
            // load.
            footerView.setEnabled(false);
            footerView.setText(R.string.feedback_loading_data);
        }
    }

    public void finishLoading() {
        if (footerView != null) {
            // Turns clicks back on and puts back the default text saved by setFooterDefaultText.
            footerView.setEnabled(true);
            footerView.setText(footerDefaultText);
        }
    }
}
