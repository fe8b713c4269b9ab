/*
 * Requests coupon and share-code data for a goods item and turns each server reply into a single
 * call on an attached ShareCouponListener. Both loaders fail at once on missing input or no
 * network. Otherwise they call ServerApi and branch on the response code. Code 200 and unlisted
 * codes deliver the data. Codes 601 and 602 go to two coupon-with-data callbacks tagged 0 for
 * coupon or 1 for share, and 600 marks an invalid result. Every forwarding helper checks the
 * listener for null, so results count only after setView, and onCallback detaches the listener so
 * later replies reach nothing.
 */
package com.torvivik.detail;

import com.orhanobut.logger.Logger;
import com.torvivik.alibc.TBAuthManager;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.base.Callback;
import com.torvivik.bean.Coupon;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsShare;
import com.torvivik.collect.UserHelper;
import com.torvivik.sdknet.CommonResponse;

/**
 * Implements Callback so its owner can detach the listener through onCallback.
 */
public class CouponSharePresenter implements Callback {

    /**
     * Receives every result; while null, results are silently dropped by the helpers below.
     */
    private ShareCouponListener view;

    public void setView(ShareCouponListener view) {
        this.view = view;
    }

    /**
     * A null goods or no network fails through onCouponFailed without any request; otherwise the
     * outcome arrives later on the DataCallback.
     */
    public void loadCoupon(Goods goods, String guideTag, int source) {
        if (goods == null) {
            onCouponFailed();
        } else if (!HttpUtils.isNetworkAvailable()) {
            onCouponFailed();
        } else {
            ServerApi.getCouponUrl(goods, guideTag, source, new DataCallback() {
                @Override
                public void onData(Object json) {
                    // The cast relies on ServerApi.getCouponUrl delivering a CommonResponse of
                    // Coupon here.
                    onSuccessResult((CommonResponse<Coupon>) json);
                }

                @Override
                public void onErrorResponse(int type, String msg) {
                    Logger.d("优惠券的数据==" + msg + type);
                    CouponSharePresenter.this.onCouponFailed();
                }

                // In this path a null response produces no listener call at all.
                public void onSuccessResult(CommonResponse<Coupon> response) {
                    if (response != null) {
                        int code = response.getCode();
                        Coupon detail = response.getData();
                        // Code 600 is the only code accepted without data; any other code with
                        // null data is a failure, e.g. code 200 with null data calls
                        // onCouponFailed.
                        if (detail == null && code != 600) {
                            CouponSharePresenter.this.onCouponFailed();
                        } else {
                            switch (code) {
                                case 200:
                                    showCoupon(detail);
                                    break;
                                case 601:
                                    // For 601, 602 and 600 the TBAuthManager loading dialog is
                                    // hidden before the listener is told; 200 and unlisted codes
                                    // do not touch it here.
                                    TBAuthManager.Companion.hideLoadingDialog();
                                    // Type 0 marks a coupon result, so the GoodsShare argument is
                                    // null; loadShare uses type 1 with the Coupon argument null.
                                    onCouponResult(0, detail, null);
                                    break;
                                case 602:
                                    TBAuthManager.Companion.hideLoadingDialog();
                                    onCouponAction(0, detail, null);
                                    break;
                                case 600:
                                    TBAuthManager.Companion.hideLoadingDialog();
                                    onCouponInvalid();
                                    break;
                                // Unlisted codes with non-null data behave like 200, e.g. code 500
                                // carrying a Coupon still calls showCoupon.
                                default:
                                    showCoupon(detail);
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Share creation also requires a logged-in user; replay is passed to ServerApi.createShareCode
     * unchanged.
     */
    public void loadShare(Goods goods, String guideTag, int source, int replay) {
        if (!UserHelper.getInstance().isLoggedIn() || goods == null) {
            onShareFailed();
        } else if (!HttpUtils.isNetworkAvailable()) {
            onShareFailed();
        } else {
            ServerApi.createShareCode(goods, guideTag, source, replay, new DataCallback() {
                @Override
                public void onData(Object json) {
                    onSuccessResult((CommonResponse<GoodsShare>) json);
                }

                @Override
                public void onErrorResponse(int type, String msg) {
                    Logger.d("分享的数据response==" + msg);
                    CouponSharePresenter.this.onShareFailed();
                }

                public void onSuccessResult(CommonResponse<GoodsShare> response) {
                    if (response != null) {
                        int code = response.getCode();
                        GoodsShare detail = response.getData();
                        // Same rule as the coupon path: data may be null only for code 600.
                        if (detail == null && code != 600) {
                            CouponSharePresenter.this.onShareFailed();
                        } else {
                            switch (code) {
                                case 200:
                                    showShare(detail);
                                    break;
                                // Unlike the coupon path, 601, 602 and 600 here leave the loading
                                // dialog alone.
                                case 601:
                                    onCouponResult(1, null, detail);
                                    break;
                                case 602:
                                    onCouponAction(1, null, detail);
                                    break;
                                case 600:
                                    onShareInvalid();
                                    break;
                                default:
                                    showShare(detail);
                                    break;
                            }
                        }
                    } else {
                        // Here a null response is reported as a share failure, unlike loadCoupon.
                        onShareFailed();
                    }
                }


            });
        }
    }


    /**
     * Each helper maps one result to a listener method whose name differs from the helper's; the
     * mapping in these bodies is what the listener actually receives.
     */
    private void showCoupon(Coupon detail) {
        if (view != null) {
            view.onCouponSelected(detail);
        }
    }

    private void onCouponFailed() {
        if (view != null) {
            view.onBuyClick();
        }
    }

    private void onCouponInvalid() {
        if (view != null) {
            view.onCollectClick();
        }
    }

    private void onCouponResult(int type, Coupon coupon, GoodsShare goodsShare) {
        if (view != null) {
            view.onBuyWithCoupon(type, coupon, goodsShare);
        }
    }

    private void onCouponAction(int type, Coupon coupon, GoodsShare goodsShare) {
        if (view != null) {
            view.onCollectWithCoupon(type, coupon, goodsShare);
        }
    }


    private void showShare(GoodsShare goodsShare) {
        if (view != null) {
            view.onShareSelected(goodsShare);
        }
    }

    private void onShareFailed() {
        if (view != null) {
            view.onServiceClick();
        }
    }

    private void onShareInvalid() {
        if (view != null) {
            view.onCartClick();
        }
    }

    /**
     * Requests already sent still complete, but their results are discarded by the helpers' null
     * checks.
     */
    @Override
    public void onCallback() {
        if (view != null) {
            view = null;
        }
    }
}
