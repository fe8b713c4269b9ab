/*
 * Base for fetching a coupon or share data for one Goods, with authorization left to subclasses.
 * Callers set the goods and listener, then call an obtain method; subclasses then call
 * getCouponData or getShareData, which create the presenter, notify the listener and hand it the
 * stored goods.
 */
package com.torvivik.obtaincoupon

import android.app.Activity
import com.torvivik.R
import com.torvivik.bean.Goods
import com.torvivik.detail.CouponSharePresenter
import com.torvivik.util.ToastUtil

abstract class AbsAuthCouponManager(activity : Activity?){

    protected var mActivity : Activity? = activity

    protected var mGoods : Goods?  = null

    /**
     * Only getShareData passes this on; it stays the detail-page value unless a subclass changes
     * it.
     */
    protected var mSourceFrom : Int = SHARE_SOURCE_DETAIL

    protected var mCouponListener : AuthCouponListener? = null

    protected var mCouponUrlPresenter : CouponSharePresenter? = null

    fun setGoods(goods: Goods?){
        this.mGoods=goods
    }


    fun setAuthListener(listener: AuthCouponListener?){
        this.mCouponListener=listener
    }

    protected abstract fun initCouponUrlPresenter()

    open fun destroy() {
        // onCallback runs before the references are dropped, so later loads depend on
        // initCouponUrlPresenter setting a presenter again.
        mCouponUrlPresenter?.onCallback()
        mCouponUrlPresenter=null
        mActivity=null
        mCouponListener=null
    }


    /**
     * 如果需要授权,弹出授权
     */
    abstract fun obtainShareDataOrAuth(source: Int)


    abstract fun obtainCouponOrAuth()

    protected fun getCouponData(code: String?, type: Int) {
        // Called before each load so the presenter is set. If it stays null, the load is skipped
        // while onShareStarted and the toast still happen.
        initCouponUrlPresenter()
        mCouponListener?.onShareStarted()
        ToastUtil.showShortToast(R.string.detail_loading_coupon)
        mCouponUrlPresenter?.loadCoupon(mGoods, code, type)
    }


    /**
     * Same order as getCouponData, but with no toast, and mSourceFrom is also sent.
     */
    protected fun getShareData(code: String?, type: Int) {
        initCouponUrlPresenter()
        mCouponListener?.onShareStarted()
        mCouponUrlPresenter?.loadShare(mGoods, code, type, mSourceFrom)
    }


    companion object {

        const val SHARE_SOURCE_DETAIL = 1// 从商品详情页进入
        const val SHARE_SOURCE_SHAREMONEY = 2// 从赚赏金进入
    }
}
