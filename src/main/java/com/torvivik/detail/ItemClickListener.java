/*
 * onClick checks the tag with instanceof, so a null view, a null tag or a tag of another type
 * calls nothing.
 */
package com.torvivik.detail;

import android.view.View;

import com.torvivik.bean.Goods;

/**
 * Click on a recommended goods row: the row carries its goods as the view tag
 * (RecommendGoodsViewHolder.bind).
 */
public abstract class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v != null && v.getTag() instanceof Goods) {
            onItemClick((Goods) v.getTag());
        }
    }

    /**
     * Package-private, so only subclasses within com.torvivik.detail can implement it.
     */
    abstract void onItemClick(Goods goods);
}
