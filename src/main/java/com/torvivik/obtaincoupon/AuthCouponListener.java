/*
 * TbAuthCouponManagerImpl calls onShareFinished before handling each result, onShareReady only
 * with share data that has a tkl or share link, and onNeedRefresh right after opening the trade
 * page.
 */
package com.torvivik.obtaincoupon;

import com.torvivik.bean.GoodsShare;

/**
 * What a coupon manager tells its page: a coupon or share request started and finished, the share
 * data arrived, and the trade page was opened (the page reports the coupon task when it is back).
 */
public interface AuthCouponListener {

    void onShareStarted();

    void onShareFinished();

    void onShareReady(GoodsShare share);

    void onNeedRefresh();
}
