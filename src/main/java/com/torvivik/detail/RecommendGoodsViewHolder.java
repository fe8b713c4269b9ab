/*
 * Fills one recommended-goods row. bind puts the Goods into the item view's tag, loads the small
 * cover image, and shows or hides the coupon label. It also sets the title and a rebate price in
 * two text sizes built by createPriceSpan.
 */
package com.torvivik.detail;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.NumberUtils;

/**
 * 相关推荐的viewHolder
 */

public class RecommendGoodsViewHolder extends RecyclerView.ViewHolder {

    private final SimpleDraweeView coverView;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView couponView;

    public RecommendGoodsViewHolder(View itemView) {
        super(itemView);

        coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        couponView = (TextView) itemView.findViewById(R.id.tvCoupon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        priceView = (TextView) itemView.findViewById(R.id.tvDisCountPrice);
    }

    public void bind(Goods goods, int position) {

        if (null != goods) {
            // The tag carries the Goods for whatever handles clicks on the row.
            itemView.setTag(goods);

            ImageLoader.display(coverView, goods.getSmallPicUrl());
            if (goods.hasCoupon()) {
                couponView.setText(String.format(ActivityTracker.getApplication().getString(R.string.text_recommend_coupon), goods.getCouponPrice()));
                couponView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the label's space in the layout.
                couponView.setVisibility(View.INVISIBLE);
            }

            titleView.setText(goods.getTitle());
            priceView.setText(createPriceSpan(NumberUtils.formatFloatCount(goods.getRebatePrice())));
        }
    }


    /**
     * 商品详情 推荐的style span
     */
    private SpannableString createPriceSpan(String price) {
        SpannableString ss = new SpannableString(price);
        String bigPart = "";
        // An empty price string gets no spans.
        if (!TextUtils.isEmpty(price)) {
            // dotIndex is the length of the text before the first dot, or the whole length when
            // there is no dot.
            int dotIndex = price.split("\\.")[0].length();
            bigPart = price.substring(0, dotIndex >= price.length() ? price.length() : dotIndex);
            // Example: "12.50" gives dotIndex 2, so "12" is drawn at 15dp and ".50" at 12dp; "12"
            // with no dot gets only the 15dp span.
            ss.setSpan(new AbsoluteSizeSpan(15, true), 0, bigPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (dotIndex < price.length()) {
                ss.setSpan(new AbsoluteSizeSpan(12, true), dotIndex, price.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return ss;
    }
}
