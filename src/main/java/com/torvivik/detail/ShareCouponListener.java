/*
 * Callbacks for actions on the detail page: collect, buy, cart and service taps, coupon and share
 * choices, and buying or collecting with a quantity, coupon and share.
 */
package com.torvivik.detail;

import com.torvivik.bean.Coupon;
import com.torvivik.bean.GoodsShare;

public interface ShareCouponListener {
    void onCollectClick();

    void onBuyClick();

    void onCouponSelected(Coupon coupon);

    void onShareSelected(GoodsShare share);

    void onBuyWithCoupon(int quantity, Coupon coupon, GoodsShare share);

    void onCollectWithCoupon(int quantity, Coupon coupon, GoodsShare share);

    void onCartClick();

    void onServiceClick();
}
