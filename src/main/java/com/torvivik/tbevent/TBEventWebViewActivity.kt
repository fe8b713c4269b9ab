/*
 * Hosts a web page routed at /web/tb and, when the loaded URL matches a detail config, shows a
 * coupon bar that looks up the goods, shows coupon and rebate text, and jumps out through
 * AlibcHelper. Each page start resets the goods fields and reads a goods id either from a URL
 * query parameter or from injected JavaScript, tracked by goodsIdState. A click in IDLE asks
 * TBEventDetailPresenter for the goods, and its ITBEventView callbacks set state to REQUESTING,
 * after which the next click opens the coupon or goods link. Coupon URL requests may pass through
 * TBAuthManager callbacks and a TBAuthResultEvent from EventBus before the jump.
 */
package com.torvivik.tbevent

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torvivik.R
import com.torvivik.alibc.AlibcCallback
import com.torvivik.alibc.AlibcHelper
import com.torvivik.alibc.TBAuthManager
import com.torvivik.alibc.TBAuthResultEvent
import com.torvivik.bean.Coupon
import com.torvivik.bean.Goods
import com.torvivik.common.log.Logger
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.collect.UserHelper
import com.torvivik.common.ActivityUtils
import com.torvivik.util.EventBusUtil
import com.torvivik.util.ToastUtil
import com.torvivik.webview.CouponWebViewActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/web/tb")
class TBEventWebViewActivity : CouponWebViewActivity(), ITBEventView {

    /**
     * Last non-empty URL from onPageLoadStart; used as the jump target when no goods were loaded
     * and the user is logged in.
     */
    private var url = ""
    private var goods: Goods? = null
    /**
     * Coupon kept from onTbAccountBindRepeat or onTbAuthFail so that onAuthSuccess can apply it
     * instead of requesting a new coupon URL; cleared after use and on each page start.
     */
    private var officialCoupon: Coupon? = null
    private var goodsId = ""
    /**
     * True from getCoupUrl until an error, result, auth callback or onAuthEnd clears it; while
     * true the click handler will not call gotoTaobaoDetail.
     */
    private var couponLoading = false
    /**
     * Holds companion constants whose values overlap, so after goods info arrives (REQUESTING, 4)
     * the click handler takes its PRE_LOADING (also 4) branch.
     */
    private var state = WAIT_JS
    /**
     * WAIT_JS, then LOAD_JS if the id script must wait for the page to finish, REQUESTED once the
     * script is sent, and PRE_LOADING once an id is known or the lookup failed.
     */
    private var goodsIdState = WAIT_JS
    /**
     * Copied onto goods before each coupon URL request, only when non-empty.
     */
    private var extraInfo = ""

    /**
     * Decides whether onPageLoadStart may run the id script at once or must defer it to
     * onPageLoadFinished.
     */
    private var pageLoadCompleted: Boolean = false

    private var alibcHelper: AlibcHelper? = null
    private var tbAuthManager: TBAuthManager? = null

    private var detailCouponLayout: RelativeLayout? = null
    private var detailCouponTv: TextView? = null
    private var detailRebateNoticeTv: TextView? = null

    private var loadingView: LoadingView? = null

    private var goodsPresenter: TBEventDetailPresenter? = null

    companion object {

        // Values shared by the page state and the goods id lookup state
        private const val WAIT_JS = 1
        private const val REQUESTED = 2
        private const val LOAD_JS = 3
        private const val REQUESTING = 4
        private const val NO_DETAIL = 5
        private const val COMPLETED = 3

        /**
         * These reuse values from above: DETAIL equals WAIT_JS, IDLE equals REQUESTED and
         * PRE_LOADING equals REQUESTING, so comparisons cannot tell those pairs apart.
         */
        private const val DETAIL = 1
        private const val IDLE = 2
        private const val PRE_LOADING = 4

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unregistered in onDestroy, so dealTbAuthSuccess receives events only while the activity
        // lives.
        EventBusUtil.register(this)
        // Results come back through the ITBEventView overrides below; the view is detached in
        // onDestroy.
        goodsPresenter = TBEventDetailPresenter().apply {
            attachView(this@TBEventWebViewActivity)
        }
        initTBAuthManager()
    }

    override fun onResume() {
        super.onResume()
        onResumeCheck()
    }

    private fun initTBAuthManager() {
        if (tbAuthManager == null) {
            tbAuthManager = TBAuthManager(this)
        }
        tbAuthManager?.setCallback(object : AlibcCallback {
            override fun onAuthStart() {
                if (!ActivityUtils.isUnusable(this@TBEventWebViewActivity)) {
                    showLoadingDialog(R.string.tb_authing)
                }
            }

            override fun onAuthSuccess() {
                if (!ActivityUtils.isUnusable(this@TBEventWebViewActivity)) {
                    // A kept coupon is applied directly, avoiding a second request; otherwise the
                    // coupon URL is requested with needCheckTbAuth 1.
                    if (officialCoupon != null) {
                        onHandlerCouponResult(officialCoupon)
                        officialCoupon = null
                    } else {
                        getCoupUrl(null, 1)
                    }
                }
            }

            override fun onAuthSkip() {
                if (!ActivityUtils.isUnusable(this@TBEventWebViewActivity)) {
                    // Skipping auth still requests the coupon URL, with needCheckTbAuth 0.
                    getCoupUrl(null, 0)
                }
            }

            override fun onAuthEnd() {
                // Clears the flag however the auth flow ends, so the bar can be clicked again.
                couponLoading = false
            }

            override fun onAuthCancel() {}

            override fun onAuthError() {}

            override fun onAuthTimeout() {}
        })
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            closePage()
        }
    }

    override fun initView() {
        super.initView()
        detailCouponLayout = findViewById(R.id.tb_detail_coupon)
        detailRebateNoticeTv = findViewById(R.id.tb_detail_coupon_notice)
        detailCouponTv = findViewById(R.id.tb_detail_coupon_btn)
    }

    override fun bindEvent() {
        super.bindEvent()
        detailCouponTv?.setOnClickListener {
            // IDLE starts the goods lookup and PRE_LOADING (or REQUESTING) opens the goods; any
            // other value, such as LOAD_JS while the request runs or NO_DETAIL, ignores the click.
            when (state) {
                IDLE -> {
                    if (LOAD_JS != state && NO_DETAIL != state) {
                        WlbStatisticHelper.onEvent("nq_c_sq_$goodsId")
                        startLoading()
                        // With the id lookup finished the request goes out now; otherwise
                        // NO_DETAIL makes onLoadGoodsIdResult or onLoadGoodsIdJsError send it once
                        // the lookup ends.
                        if (PRE_LOADING == goodsIdState) {
                            state = LOAD_JS
                            requestGoodsInfo(goodsId)
                        } else {
                            state = NO_DETAIL
                        }
                    }
                }
                PRE_LOADING -> {
                    if (!couponLoading) {
                        gotoTaobaoDetail()
                    }
                }
            }
        }

        backView?.setOnClickListener {
            closePage()
        }
    }

    override fun onReadIntent(intent: Intent?) {
        extraInfoLoaded = true
        backView?.visibility = View.VISIBLE
        noticeView?.visibility = View.GONE
        // A missing extra becomes the empty string, which getCoupUrl skips.
        extraInfo = intent?.getStringExtra("extra_info") ?: ""
    }

    override fun onPageLoadStart(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url ?: ""
        }
        // Every navigation clears the goods fields and both states before deciding whether the new
        // URL gets a coupon bar.
        pageLoadCompleted = false
        goods = null
        officialCoupon = null
        goodsId = ""
        state = WAIT_JS
        goodsIdState = WAIT_JS

        // A null config hides the bar and starts no id lookup; a config shows it and sets state to
        // IDLE.
        val itemConfig = TBDetailConfigManager.instance.getConfig(url)
        showDetailCouponView(itemConfig != null)
        itemConfig?.let {
            val field = it.field
            if (!TextUtils.isEmpty(field)) {
                val uri = Uri.parse(url)
                // For example, a config field of id on a URL ending in ?id=123 gives goods id 123
                // straight from the query, skipping the script.
                val goodsId = uri.getQueryParameter(field)
                if (!TextUtils.isEmpty(goodsId)) {// 当前是详情页面
                    Logger.d("TBEventWebViewActivity", "当前是详情页，商品id$goodsId")
                    onLoadGoodsIdResult(goodsId)
                    return
                } else if (!TextUtils.isEmpty(url)) {
                    // An empty id logs an event carrying the URL and falls through to the script
                    // lookup.
                    WlbStatisticHelper.onEvent("nq_c_spidsb_$url")
                }
            }
            // The id script needs a loaded page, so before onPageLoadFinished it is deferred via
            // LOAD_JS.
            if (!pageLoadCompleted) {
                goodsIdState = LOAD_JS
            } else {
                loadGoodsIdJs()
            }
        }
    }

    override fun onPageLoadFinished(url: String?) {
        pageLoadCompleted = true
        // The goods id script is injected on every finish; the init script follows only for a
        // deferred lookup.
        val js = TBDetailConfigManager.instance.getGoodsIdJs()
        if (!TextUtils.isEmpty(js)) {
            webView?.loadUrl("javascript:$js")
        }
        if (goodsIdState == LOAD_JS) {
            loadGoodsIdJs()
        }
    }

    private fun loadGoodsIdJs() {
        goodsIdState = REQUESTED
        val jsInit = TBDetailConfigManager.instance.getGoodsIdJsInit()
        // Without an init script or a WebView the lookup fails at once through
        // onLoadGoodsIdJsError.
        if (!TextUtils.isEmpty(jsInit) && webView != null) {
            webView?.loadUrl("javascript:$jsInit")
        } else {
            onLoadGoodsIdJsError()
        }
    }

    fun onLoadGoodsIdResult(goodsId: String?) {
        // An empty id still ends the lookup but keeps the previous goodsId; a waiting click
        // (NO_DETAIL) is served now with the given id.
        goodsIdState = PRE_LOADING
        if (!TextUtils.isEmpty(goodsId)) {
            this.goodsId = goodsId ?: ""
        }
        if (NO_DETAIL == state) {
            requestGoodsInfo(goodsId)
        }
    }

    fun onLoadGoodsIdJsError() {
        goodsIdState = PRE_LOADING
        goodsId = ""
        if (NO_DETAIL == state) {
            // With no id, requestGoodsInfo falls back to the delayed no-goods display.
            requestGoodsInfo(null)
        }
    }

    private fun requestGoodsInfo(goodsId: String?) {
        // Only a non-empty id reaches the presenter; otherwise after 500 ms the bar shows no goods
        // and state becomes REQUESTING, so the next click goes to gotoTaobaoDetail's no-goods
        // branch.
        if (!TextUtils.isEmpty(goodsId)) {
            goodsPresenter?.getGoodsInfo(goodsId)
        } else {
            postRunnableDelayed(Runnable {
                // The delayed runnable can outlast the activity, hence the check.
                if (!ActivityUtils.isUnusable(this)) {
                    state = REQUESTING
                    displayDetailCouponView(null)
                }
            }, 500)
        }
    }

    private fun showDetailCouponView(display: Boolean) {
        detailCouponLayout?.visibility = if (display) View.VISIBLE else View.GONE
        if (display) {
            state = IDLE
            detailCouponTv?.visibility = View.VISIBLE
            // Resets notice and button text left from the previous page's goods.
            detailRebateNoticeTv?.text = Html.fromHtml(resources.getString(R.string.tb_detail_coupon_notice))
            detailCouponTv?.setText(R.string.tb_detail_coupon_btn)
        }
    }

    private fun displayDetailCouponView(goods: Goods?) {
        // Dismissed first on every path: result, error or no id.
        stopLoading()
        if (goods != null) {
            if (goods.hasCoupon()) {
                val couponPrice = goods.getCouponPrice()
                // The coupon price fills the format string, and the result is parsed as HTML.
                val couponTxt = String.format(resources.getString(R.string.tb_detail_coupon_btn_coupon), couponPrice)
                detailCouponTv?.text = Html.fromHtml(couponTxt)
            } else {
                detailCouponTv?.text = resources.getString(R.string.tb_detail_coupon_btn_buy_now)
            }

            val rebate = getRebate(goods)
            // Only a positive rebate is shown; zero or less shows the no-rebate notice.
            if (rebate > 0) {
                val rebateTxt = String.format(resources.getString(R.string.tb_detail_coupon_notice_rebate), rebate)
                detailRebateNoticeTv?.text = Html.fromHtml(rebateTxt)
            } else {
                detailRebateNoticeTv?.setText(R.string.tb_detail_coupon_notice_no_rebate)
            }
        } else {
            // Matches gotoTaobaoDetail's no-goods branch: a logged-in user can jump to the page
            // URL, while a logged-out user gets no button.
            if (UserHelper.getInstance().isLoggedIn()) {
                detailCouponTv?.text = resources.getString(R.string.tb_detail_coupon_btn_buy_now)
            } else {
                hideDetailCouponButton()
            }
            detailRebateNoticeTv?.setText(R.string.tb_detail_coupon_notice_no_rebate)
        }
    }

    private fun hideDetailCouponButton() {
        detailCouponTv?.visibility = View.GONE
    }

    /**
     * Starts from the VIP rebate and replaces it with the proxy rebate only for a logged-in proxy
     * user; null goods gives 0. With VIP 1.5 and proxy 3.0, a proxy user gets 3.0 and everyone
     * else 1.5.
     */
    private fun getRebate(goods: Goods?): Float {
        var rebate = 0f
        goods?.let {
            val vipRebate = it.getVipRebate()
            rebate = vipRebate
            val userHelper = UserHelper.getInstance()
            if (userHelper.isLoggedIn()) {
                val user = userHelper.getUser()
                if (user != null && user.isProxyUser()) {
                    rebate = it.getProxyRebate()
                }
            }
        }
        return rebate
    }

    private fun startLoading() {
        // Created once and reused for later loads; released in onDestroy.
        if (loadingView == null) {
            loadingView = createLoadView()
        }
        loadingView?.show()
    }

    private fun stopLoading() {
        loadingView?.dismiss()
    }

    private fun createLoadView(): LoadingView {
        return LoadingView(this)
    }

    private fun gotoTaobaoDetail() {
        // With goods, a coupon with a non-empty click URL wins, else the goods URL is used; each
        // path logs its own event.
        goods?.also {
            if (it.hasCoupon()) {
                if (!TextUtils.isEmpty(it.getCouponClickUrl())) {
                    WlbStatisticHelper.onEvent("nq_c_lq")
                    jumpTbByAlibc(it.getCouponClickUrl(), true)
                    return
                }
            }
            WlbStatisticHelper.onEvent("nq_c_gm")
            jumpTbByAlibc(it.getGoodsUrl(), false)
            return
        }

        // Without goods, only a logged-in user with a known page URL jumps; otherwise the button
        // is hidden.
        if (UserHelper.getInstance().isLoggedIn() && !TextUtils.isEmpty(url)) {
            jumpTbByAlibc(url, false)
        } else {
            hideDetailCouponButton()
        }
        WlbStatisticHelper.onEvent("nq_c_gm")
    }

    private fun jumpTbByAlibc(url: String?, isRebateUrl: Boolean) {
        // An empty target starts the auth flow through tbAuthManager.authorize instead of jumping.
        if (TextUtils.isEmpty(url)) {
            tbAuthManager?.authorize()
            return
        }

        if (alibcHelper == null) {
            alibcHelper = AlibcHelper(this@TBEventWebViewActivity)
        }
        alibcHelper?.jump(url, isRebateUrl)
    }

    private fun getCoupUrl(tbAuthCode: String?, needCheckTbAuth: Int) {
        // Set before the request so clicks cannot open the page until a presenter callback or
        // onAuthEnd clears it.
        couponLoading = true
        ToastUtil.showShortToast(R.string.detail_loading_coupon)
        if (!TextUtils.isEmpty(extraInfo)) {
            goods?.extraInfo = extraInfo
        }
        goodsPresenter?.requestCouponUrl(goods, tbAuthCode, needCheckTbAuth)
    }

    private fun onHandlerCouponResult(coupon: Coupon?) {
        // Copies each non-empty URL from the coupon onto the goods, then jumps; null goods, a null
        // coupon or two empty URLs do nothing.
        goods?.also {
            if (coupon != null) {
                if (!TextUtils.isEmpty(coupon.clickUrl) || !TextUtils.isEmpty(coupon.couponClickUrl)) {
                    if (!TextUtils.isEmpty(coupon.clickUrl)) {
                        it.setGoodsUrl(coupon.clickUrl)
                    }
                    if (!TextUtils.isEmpty(coupon.couponClickUrl)) {
                        it.setCouponClickUrl(coupon.couponClickUrl)
                    }

                    gotoTaobaoDetail()
                }
            }
        }
    }

    /**
     * Only an auth code of this page's source (0, the coupon's authorisation) requests the coupon again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealTbAuthSuccess(event: TBAuthResultEvent?) {
        if (!ActivityUtils.isUnusable(this) && event != null) {
            if (!TextUtils.isEmpty(event.tbAuthCode) && event.authSource == 0) {
                getCoupUrl(event.tbAuthCode, 0)
            }
        }
    }

    override fun onGoodsInfoResult(goods: Goods?) {
        if (!ActivityUtils.isUnusable(this)) {
            // REQUESTING equals PRE_LOADING, so the next click calls gotoTaobaoDetail; null goods
            // shows the no-goods bar.
            state = REQUESTING
            this.goods = goods
            displayDetailCouponView(goods)
        }
    }

    override fun onGoodsInfoError() {
        if (!ActivityUtils.isUnusable(this)) {
            // Treated like a missing id: no goods, and the same next-click path.
            state = REQUESTING
            goods = null
            displayDetailCouponView(null)
        }
    }

    override fun onNetworkError() {
        if (!ActivityUtils.isUnusable(this)) {
            // Back to IDLE with the lookup marked done, so the next click retries the goods
            // request with the stored goodsId.
            state = IDLE
            goodsIdState = PRE_LOADING
            goods = null
            ToastUtil.showShortToast(R.string.tb_detail_network_fail)
            stopLoading()
        }
    }

    override fun loadCouponError() {
        if (!ActivityUtils.isUnusable(this)) {
            couponLoading = false
            ToastUtil.showShortToast(R.string.detail_loadcoupon_error)
        }
    }

    override fun invalidateCouponUrl(coupon: Coupon?) {
        if (!ActivityUtils.isUnusable(this)) {
            couponLoading = false
            onHandlerCouponResult(coupon)
        }
    }

    override fun onNeedTbAuth() {
        if (!ActivityUtils.isUnusable(this)) {
            couponLoading = false
            tbAuthManager?.startAuth()
        }
    }

    override fun onTbAccountBindRepeat(coupon: Coupon?) {
        if (!ActivityUtils.isUnusable(this)) {
            couponLoading = false
            // Kept so that onAuthSuccess can apply this coupon once the bind repeat is handled.
            officialCoupon = coupon
            tbAuthManager?.handleBindRepeat()
        }
    }

    override fun onTbAuthFail(coupon: Coupon?) {
        if (!ActivityUtils.isUnusable(this)) {
            couponLoading = false
            officialCoupon = coupon
            tbAuthManager?.handleAuthFail()
        }
    }

    override fun onDestroy() {
        // Releases helpers, presenter and loading view, resets the fields, and unregisters from
        // EventBus before the superclass teardown.
        alibcHelper?.cancel()
        tbAuthManager?.destory()
        goodsPresenter?.detachView()
        loadingView?.release()
        goods = null
        url = ""
        officialCoupon = null
        couponLoading = false
        state = WAIT_JS
        goodsIdState = WAIT_JS
        pageLoadCompleted = false
        EventBusUtil.unregister(this)
        super.onDestroy()
    }
}
