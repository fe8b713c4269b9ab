/*
 * onGoodsInfoResult, onGoodsInfoError and onNetworkError end the goods lookup. The coupon
 * callbacks follow it, and the bind-repeat and auth-fail cases receive the Coupon concerned.
 */
package com.torvivik.tbevent;

import com.torvivik.bean.Coupon;
import com.torvivik.bean.Goods;

/**
 * The Taobao event page as TBEventDetailPresenter answers it: the goods of the page, then its coupon link or
 * what the server needs first.
 */
public interface ITBEventView {
    void onGoodsInfoResult(Goods goods);

    void onGoodsInfoError();

    void onNetworkError();

    void loadCouponError();

    /** The coupon link (clickUrl / couponClickUrl) to open. */
    void invalidateCouponUrl(Coupon coupon);

    void onNeedTbAuth();

    void onTbAccountBindRepeat(Coupon coupon);

    void onTbAuthFail(Coupon coupon);
}
