/*
 * Fetches a Taobao goods item and its coupon link through ServerApi and hands each outcome to an
 * ITBEventView. The view is attached and detached by the caller, and both asynchronous callbacks
 * look at it when they run, so a response that arrives after detachView is dropped. Goods loading
 * checks the network first. Coupon loading always hides the TBAuthManager loading dialog before it
 * routes the response code.
 */
package com.torvivik.tbevent;

import android.text.TextUtils;

import com.torvivik.alibc.TBAuthManager;
import com.torvivik.api.HttpUtils;
import com.torvivik.api.ServerApi;
import com.torvivik.bean.Coupon;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsDetail;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.sdknet.CommonResponse;

/**
 * Loads the goods of a Taobao event page (/goods/item, Taobao goods) and its coupon link (/goods/getCouponUrl):
 * 200 gives the links, or none when the user's Taobao authorisation is needed first; 601 (the authorisation
 * failed) and 602 (the Taobao account is bound to another user) give the official links.
 */
public class TBEventDetailPresenter {
    /**
     * Passed as the source argument of ServerApi.getGoodsItem; this is the only source the
     * presenter asks for.
     */
    private static final int GOODS_SOURCE_TAOBAO = 0;

    /**
     * Set only by attachView and cleared by detachView. Every callback reads it at the moment it
     * runs, because a response can come back after the view has gone.
     */
    private ITBEventView view;

    public void attachView(ITBEventView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void getGoodsInfo(String goodsId) {
        // Offline: the view gets onNetworkError and no request is sent, so onGoodsInfoError is not
        // called in this case.
        if (!HttpUtils.isNetworkAvailable()) {
            if (view != null) {
                view.onNetworkError();
            }
            return;
        }
        ServerApi.getGoodsItem(goodsId, GOODS_SOURCE_TAOBAO, new BaseJsonCallback<CommonResponse<GoodsDetail>>() {
            @Override
            public void onSuccessResult(CommonResponse<GoodsDetail> response) {
                if (view == null) {
                    return;
                }
                // The result counts as a success only with code 200 and non-null data and item. A
                // null response or a missing item is reported the same way as a failed request.
                if (response != null && response.getCode() == 200 && response.getData() != null && response.getData().item != null) {
                    view.onGoodsInfoResult(response.getData().item);
                } else {
                    view.onGoodsInfoError();
                }
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                if (view != null) {
                    view.onGoodsInfoError();
                }
            }
        });
    }

    public void requestCouponUrl(Goods goods, String tbAuthCode, int ignoreTbAuth) {
        ServerApi.getCouponUrl(goods, tbAuthCode, ignoreTbAuth, new BaseJsonCallback<CommonResponse<Coupon>>() {
            @Override
            public void onSuccessResult(CommonResponse<Coupon> response) {
                // This runs before the view check, so the dialog is hidden even when the view has
                // already detached.
                TBAuthManager.Companion.hideLoadingDialog();
                if (view == null) {
                    return;
                }
                // A null response becomes code -1 with no coupon, which falls through to
                // loadCouponError.
                int code = response == null ? -1 : response.getCode();
                Coupon coupon = response == null ? null : response.getData();
                if (code == 200 && coupon != null) {
                    // Both links must be empty to ask for authorisation; one non-empty link is
                    // enough for invalidateCouponUrl.
                    if (TextUtils.isEmpty(coupon.clickUrl) && TextUtils.isEmpty(coupon.couponClickUrl)) {
                        view.onNeedTbAuth();
                    } else {
                        view.invalidateCouponUrl(coupon);
                    }
                } else if (code == 601) {
                    // Here and for 602 the coupon is passed as it came and may be null when the
                    // response carries no data.
                    view.onTbAuthFail(coupon);
                } else if (code == 602) {
                    view.onTbAccountBindRepeat(coupon);
                } else {
                    view.loadCouponError();
                }
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                // Network or parse failures hide the same dialog, so it never stays up after a
                // request ends.
                TBAuthManager.Companion.hideLoadingDialog();
                if (view != null) {
                    view.loadCouponError();
                }
            }
        });
    }
}
