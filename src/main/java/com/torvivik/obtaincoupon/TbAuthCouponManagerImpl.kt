/*
 * Drives the coupon and share requests of the inherited base. Each obtain call records whether it
 * asked for share data, then requests without an auth code. The presenter's callbacks reach
 * onResult, which ends the loading state and hands a coupon to openTrade or a share to showShare.
 * When neither has a link, authorize starts Taobao authorisation, and its success repeats the
 * request that mForShare names, now with the code. The flag and the lazily made TBAuthManager are
 * the state these steps share, and destroy releases the manager.
 */
package com.torvivik.obtaincoupon

import android.app.Activity
import android.text.TextUtils
import com.alibaba.baichuan.android.trade.model.OpenType
import com.torvivik.R
import com.torvivik.alibc.AlibcSdkHelper
import com.torvivik.alibc.TBAuthListener
import com.torvivik.alibc.TBAuthManager
import com.torvivik.bean.Coupon
import com.torvivik.bean.Goods
import com.torvivik.bean.GoodsShare
import com.torvivik.common.ActivityUtils
import com.torvivik.detail.CouponSharePresenter
import com.torvivik.detail.ShareCouponListener
import com.torvivik.util.ToastUtil

/**
 * CouponAndShareManager uses this for Taobao goods (goodsSource 0). A coupon opens in the trade
 * page. A coupon or share without any link means the user's Taobao account is not authorised yet:
 * it is authorised first and the request is sent again with the auth code.
 */
class TbAuthCouponManagerImpl(activity: Activity?) : AbsAuthCouponManager(activity) {

    /**
     * Created on the first authorize, reused after that, and released and cleared in destroy.
     */
    private var mTbAuthManager: TBAuthManager? = null

    /** Whether the running request is for share data rather than the coupon. */
    private var mForShare = false

    override fun obtainCouponOrAuth() {
        // Set before the request so that an authorisation triggered by its result repeats the
        // coupon request. A later share call before authorisation ends changes which request
        // follows it.
        mForShare = false
        getCouponData(null, 0)
    }

    override fun obtainShareDataOrAuth(source: Int) {
        mForShare = true
        mSourceFrom = source
        getShareData(null, 0)
    }

    override fun initCouponUrlPresenter() {
        // Built only once; later calls keep the first presenter and its listener.
        if (mCouponUrlPresenter == null) {
            mCouponUrlPresenter = CouponSharePresenter()
            mCouponUrlPresenter?.setView(object : ShareCouponListener {
                override fun onCouponSelected(coupon: Coupon?) {
                    onResult { openTrade(coupon) }
                }

                // 601 (the authorisation failed) and 602 (the Taobao account is bound to another
                // user) still bring the coupon or share, only without the user's rebate.
                override fun onBuyWithCoupon(type: Int, coupon: Coupon?, share: GoodsShare?) {
                    // type 0 means the coupon, and any other value means the share data.
                    onResult { if (type == 0) openTrade(coupon) else showShare(share) }
                }

                override fun onCollectWithCoupon(type: Int, coupon: Coupon?, share: GoodsShare?) {
                    onResult { if (type == 0) openTrade(coupon) else showShare(share) }
                }

                // These four callbacks carry no data, and each ends in a load-error toast: the
                // coupon error for collect and buy, the share error for cart and service.
                override fun onCollectClick() {
                    onResult { ToastUtil.showShortToast(R.string.detail_loadcoupon_error) }
                }

                override fun onBuyClick() {
                    onResult { ToastUtil.showShortToast(R.string.detail_loadcoupon_error) }
                }

                override fun onShareSelected(share: GoodsShare?) {
                    onResult { showShare(share) }
                }

                override fun onCartClick() {
                    onResult { ToastUtil.showShortToast(R.string.detail_loadshare_error) }
                }

                override fun onServiceClick() {
                    onResult { ToastUtil.showShortToast(R.string.detail_loadshare_error) }
                }
            })
        }
    }

    /** Ends the loading state and handles a result, while the page is still usable. */
    private fun onResult(handle: () -> Unit) {
        // For a page that can no longer be used, the result is dropped entirely, including
        // onShareFinished.
        if (!ActivityUtils.isUnusable(mActivity)) {
            mCouponListener?.onShareFinished()
            handle()
        }
    }

    private fun openTrade(coupon: Coupon?) {
        if (coupon == null) {
            ToastUtil.showShortToast(R.string.detail_loadcoupon_error)
            return
        }
        // couponClickUrl wins when present; otherwise clickUrl is used, so a coupon with only
        // clickUrl still opens.
        val url = if (TextUtils.isEmpty(coupon.couponClickUrl)) coupon.clickUrl else coupon.couponClickUrl
        if (TextUtils.isEmpty(url)) {
            // Both links are empty. After authorisation mForShare is still false, so the coupon
            // request is sent again with the code.
            authorize()
            return
        }
        // Tmall goods open as Tmall; any other type, or no goods at all, opens as Taobao.
        val type = if (mGoods?.goodsType == Goods.GOODS_TYPE_TMALL) AlibcSdkHelper.TMALL_TYPE else AlibcSdkHelper.TAOBAO_TYPE
        AlibcSdkHelper.openTrade(mActivity, url, OpenType.Native, type, null)
        mCouponListener?.onNeedRefresh()
    }

    private fun showShare(share: GoodsShare?) {
        when {
            share == null -> ToastUtil.showShortToast(R.string.detail_loadshare_error)
            // Either a tkl or a share URL is enough to show the share.
            TextUtils.isEmpty(share.tkl) && TextUtils.isEmpty(share.shareUrl) -> authorize()
            else -> mCouponListener?.onShareReady(share)
        }
    }

    private fun authorize() {
        if (mTbAuthManager == null) {
            mTbAuthManager = TBAuthManager(mActivity)
            mTbAuthManager?.setAuthListener(object : TBAuthListener {
                override fun onAuthSuccess(code: String?) {
                    // Without a usable page or a code nothing is repeated; failure, cancel and
                    // error also do nothing, because the loading state already ended in onResult.
                    if (ActivityUtils.isUnusable(mActivity) || TextUtils.isEmpty(code)) {
                        return
                    }
                    if (mForShare) getShareData(code, 0) else getCouponData(code, 0)
                }

                override fun onAuthFailed(message: String?, source: Int) {
                }

                override fun onAuthCancel() {
                }

                override fun onAuthError(message: String?, source: Int) {
                }
            })
        }
        // The listener is set only once, but every call starts a new authorisation.
        mTbAuthManager?.startAuth()
    }

    override fun destroy() {
        // The manager is released before the base class is destroyed, and clearing the field lets
        // a later authorize create a fresh one.
        mTbAuthManager?.destory()
        mTbAuthManager = null
        super.destroy()
    }
}
