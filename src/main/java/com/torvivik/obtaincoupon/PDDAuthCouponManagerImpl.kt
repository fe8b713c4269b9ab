/*
 * Handles coupon and share requests for PDD-sourced goods. It calls the base class's getCouponData
 * and getShareData with a null first argument, and the results arrive through a
 * CouponSharePresenter callback. Each result first tells the coupon listener the share step
 * finished. It then opens a coupon deeplink, routes the coupon's H5 page, passes share data on, or
 * shows an error toast. Every callback and helper does nothing once ActivityUtils reports the
 * activity unusable.
 */
package com.torvivik.obtaincoupon

import android.app.Activity
import android.text.TextUtils
import com.torvivik.R
import com.torvivik.bean.Coupon
import com.torvivik.bean.GoodsShare
import com.torvivik.common.ActivityUtils
import com.torvivik.common.CommonProfile
import com.torvivik.common.PackageUtils2
import com.torvivik.detail.CouponSharePresenter
import com.torvivik.detail.ShareCouponListener
import com.torvivik.push.PushRouter
import com.torvivik.util.AppLauncher
import com.torvivik.util.ToastUtil
import java.util.HashMap

class PDDAuthCouponManagerImpl(activity: Activity?) : AbsAuthCouponManager(activity) {

    override fun obtainCouponOrAuth() {
        getCouponData(null, 1)
    }

    override fun obtainShareDataOrAuth(sourceFrom: Int) {
        getShareData(null, sourceFrom)
    }

    override fun initCouponUrlPresenter() {
        // The presenter is created only once, so later calls keep the existing presenter and its
        // view listener.
        if (mCouponUrlPresenter == null) {
            mCouponUrlPresenter = CouponSharePresenter()
            mCouponUrlPresenter?.setView(object : ShareCouponListener {
                override fun onCouponSelected(coupon: Coupon?) {
                    // This guard stops any toast, listener call or navigation after the activity
                    // is gone.
                    if (!ActivityUtils.isUnusable(mActivity)) {
                        mCouponListener ?.onShareFinished()
                        handleCouponData(coupon)
                    }
                }

                // This callback and the other empty ones are not used by this manager.
                override fun onCartClick() {

                }

                // Here a service click is treated as a share-data failure.
                override fun onServiceClick() {
                    if (!ActivityUtils.isUnusable(mActivity)) {
                        mCouponListener ?.onShareFinished()
                        handleShareDataError()
                    }
                }

                override fun onCollectClick() {

                }

                // Here a buy click is treated as a coupon-data failure.
                override fun onBuyClick() {
                    if (!ActivityUtils.isUnusable(mActivity)) {
                        mCouponListener ?.onShareFinished()
                        handleCouponDataError()
                    }
                }

                override fun onBuyWithCoupon(position: Int, goods: Coupon?, share: GoodsShare?) {
                }

                override fun onShareSelected(share : GoodsShare?) {
                    if (!ActivityUtils.isUnusable(mActivity)) {
                        mCouponListener ?.onShareFinished()
                        // A null share counts as a load failure and shows the share error toast.
                        if (share != null) {
                            mCouponListener ?.onShareReady(share)
                        } else {
                            handleShareDataError()
                        }
                    }
                }

                override fun onCollectWithCoupon(position: Int, goods: Coupon?, share: GoodsShare?) {

                }
            })

        }
    }

    private fun handleShareDataError() {
        if (!ActivityUtils.isUnusable(mActivity)) {
            ToastUtil.showShortToast(R.string.detail_loadshare_error)
        }
    }

    private fun handleCouponDataError() {
        if (!ActivityUtils.isUnusable(mActivity)) {
            ToastUtil.showShortToast(R.string.detail_loadcoupon_error)
        }
    }

    /**
     * The coupon's deeplink is opened first when the Pinduoduo app is installed. If the app is
     * missing, the deeplink is empty, or the launch fails, the H5 url is used instead. If that is
     * also empty, the coupon error toast is shown.
     */
    private fun handleCouponData(coupon : Coupon?){
        if (!ActivityUtils.isUnusable(mActivity)){
            if (coupon == null){
                handleCouponDataError()
            }else{
                val deeplinkUrl = coupon.deeplinkUrl
                val isPDDInstalled : Boolean  = PackageUtils2.isPinduoduoInstalled()
                if (isPDDInstalled && !TextUtils.isEmpty(deeplinkUrl)){
                    val openExternalUrl : Boolean = AppLauncher.openExternalUrl(CommonProfile.context, deeplinkUrl)
                    if (openExternalUrl) {
                        // Returning on a successful launch keeps the H5 fallback from opening as
                        // well.
                        return
                    }
                }
                val h5Url = coupon.h5Url
                if (TextUtils.isEmpty(h5Url)){
                    handleCouponDataError()
                }else{
                    // The H5 url is routed through PushRouter as a message map. Apart from the url
                    // itself, the values are fixed strings.
                    val params = HashMap<String, String>()
                    params["GSQType"] = "1"
                    params["GSQUrl"] = h5Url
                    params["GSQBack"] = "1"
                    PushRouter.routeMessage(params)
                }
            }
        }
    }
}
