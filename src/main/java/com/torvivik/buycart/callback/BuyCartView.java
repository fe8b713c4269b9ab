/*
 * CartDataPresenter makes these calls from its look-up callbacks, and only while a view is
 * attached, so none arrives after detach.
 */
package com.torvivik.buycart.callback;

/**
 * The buy cart screen as CartDataPresenter reports to it.
 */
public interface BuyCartView {
    /** Every item of the cart has been looked up. */
    void onDataEmpty();

    /**
     * Takes a string resource id; the presenter sends one per failed look-up.
     */
    void showToast(int messageId);

    /** The coupon count or amount changed. */
    void onCouponUpdated();

    /** The pending item look-ups were given up. */
    void onCacheCleared();
}
