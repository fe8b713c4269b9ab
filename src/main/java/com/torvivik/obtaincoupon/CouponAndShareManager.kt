/*
 * Sends coupon and share requests for a goods item to a per-platform auth-coupon manager chosen by
 * goodsSource. Each manager is created lazily and reused across calls. The listener from
 * setAuthListener is handed over only when a manager is created, so it must be set before the
 * first obtain call. destroy() releases both managers, the listener and the activity.
 */
package com.torvivik.obtaincoupon

import android.app.Activity
import com.torvivik.bean.Goods

class CouponAndShareManager {

    private var mTbCouponManager: AbsAuthCouponManager? = null
    private var mPddCouponManager: PDDAuthCouponManagerImpl? = null
    private var mCouponListener: AuthCouponListener? = null
    private var mActivity : Activity? = null
    constructor(activity: Activity?){
        mActivity = activity
    }

    fun setAuthListener(listener: AuthCouponListener) {
            mCouponListener = listener
    }

    /**
     * A null goods is ignored without any callback.
     */
    fun obtainCouponData(goods: Goods?) {
        if (goods != null) {
            getGoodsCouponManager(goods).obtainCouponOrAuth()
        }
    }

    fun obtainShareData(goods: Goods?, sourceFrom: Int) {
        if (goods != null) {
            getGoodsCouponManager(goods).obtainShareDataOrAuth(sourceFrom)
        }
    }

    /**
     * Source 0 maps to the Tb manager and source 1 to the PDD manager. The goods is set again on
     * every call, so a reused manager always works on the latest item.
     */
    private fun getGoodsCouponManager(goods: Goods): AbsAuthCouponManager {
        when (goods.goodsSource) {
            0 -> {
                if (mTbCouponManager == null) {
                    mTbCouponManager = TbAuthCouponManagerImpl(mActivity)
                    mTbCouponManager?.setAuthListener(mCouponListener)
                }
                mTbCouponManager?.setGoods(goods)
                return mTbCouponManager!!
            }
            1 -> {
                if (mPddCouponManager == null){
                    mPddCouponManager = PDDAuthCouponManagerImpl(mActivity)
                    mPddCouponManager?.setAuthListener(mCouponListener)
                }
                mPddCouponManager?.setGoods(goods)
                return mPddCouponManager!!
            }
            else -> {}
        }
        // Any other source gets a new TbAuthCouponManagerImpl that is not cached, has no listener
        // or goods set, and is not released by destroy().
        return TbAuthCouponManagerImpl(mActivity)
    }

    /**
     * After this, later obtain calls would build new managers with a null activity and no
     * listener.
     */
    fun destroy() {
        mTbCouponManager?.destroy()
        mTbCouponManager = null
        mPddCouponManager?.destroy()
        mPddCouponManager = null
        mCouponListener = null
        mActivity = null
    }
}
