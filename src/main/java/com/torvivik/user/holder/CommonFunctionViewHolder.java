/*
 * Holds the icon, title and description views of one common-function grid cell, found once when
 * the holder is created so the adapter can fill them on each bind.
 */
package com.torvivik.user.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.view.RecyclerViewPlus;

/**
 * A cell of the common-function grid (layout_user_common_function_item).
 */
public class CommonFunctionViewHolder extends RecyclerViewPlus.HeaderFooterItemAdapter.ContentViewHolder {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView describeView;

    /**
     * The three views are looked up once here and reused on every bind of this holder.
     */
    public CommonFunctionViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_function_icon);
        titleView = itemView.findViewById(R.id.tv_function_title);
        describeView = itemView.findViewById(R.id.tv_function_describe);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescribeView() {
        return describeView;
    }
}
