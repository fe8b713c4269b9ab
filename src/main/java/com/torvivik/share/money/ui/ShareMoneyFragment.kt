/*
 * Shows a lazily loaded, paged list of share-money items and drives the sharing of one chosen
 * item. After the layout is inflated on first visibility, the fragment observes LiveData from
 * ShareMoneyViewModel. Refresh and load-more resources feed ShareMoneyAdapter, the empty view and
 * the footer. Share-data and poster status drive a delayed loading dialog, the SharePopupWindow,
 * copies and picture sharing through ShareManager. A share event from an item reaches
 * observeShareEvent, which asks CouponAndShareManager for share data; its onShareReady hands the
 * data back through setShareData, closing the loop.
 */
package com.torvivik.share.money.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.share.ShareCallback
import com.torvivik.R
import com.torvivik.base.BaseLazyLoadingFragment
import com.torvivik.bean.GoodsShare
import com.torvivik.common.ActivityUtils
import com.torvivik.common.SharedPrefs
import com.torvivik.event.UpdateUserInfoEvent
import com.torvivik.event.UpdateUserTypeEvent
import com.torvivik.home.PopupShowListener
import com.torvivik.home.callback.Releasable
import com.torvivik.home.view.EmptyView
import com.torvivik.login.LoginActivity
import com.torvivik.obtaincoupon.AuthCouponListener
import com.torvivik.obtaincoupon.CouponAndShareManager
import com.torvivik.search.SearchPageState
import com.torvivik.share.ColorDividerDecoration
import com.torvivik.share.ShareManager
import com.torvivik.share.money.ShareMoneyViewModel
import com.torvivik.share.money.common.RefreshView
import com.torvivik.share.money.common.ShareMoneyAdapter
import com.torvivik.share.money.vo.Resource
import com.torvivik.share.money.vo.ShareMoneyItem
import com.torvivik.share.money.vo.Status
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.collect.UserHelper
import com.torvivik.util.ToastUtil
import com.torvivik.view.FooterView
import com.torvivik.view.RecyclerViewPlus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareMoneyFragment : BaseLazyLoadingFragment() {


    private var mRv: RecyclerViewPlus? = null
    private var mRefresh: RefreshView? = null
    private var mViewModel: ShareMoneyViewModel? = null
    private var mAdapter: ShareMoneyAdapter? = null
    private var mFooterView: FooterView? = null
    private var mShareWindow: SharePopupWindow? = null
    private var mEmptyView: EmptyView? = null
    /**
     * Set by the adapter's reset2 and cleared when a load-more SUCCESS or ERROR arrives. The
     * adapter's hasMore returns its negation, so it asks for no further page while one is loading.
     */
    private var isLoadingMore: Boolean = false
    private var shareManager: ShareManager? = null
    private var mCouponManager: CouponAndShareManager? = null

    /**
     * These are the two message codes the handler acts on. MSG_OBJ tags only the delayed
     * loading-dialog message, so hideLoadingDialogWithHandler can cancel it without dropping a
     * pending share toast.
     */
    private val MSG_WHAT_SHOW_LOADING_DIALOG = 100
    private val MSG_WHAT_SHOW_LOADING_SHARE_TOAST = 101
    private val MSG_OBJ = Any()

    /**
     * Read once when the fragment is constructed, defaulting to true. It is passed to both the
     * divider decoration and the adapter.
     */
    private val isShowBanner = SharedPrefs.getBoolean("key_share_money_show", true)

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Messages are handled after the superclass dispatch. Each branch rechecks
     * visibility because a delayed message can arrive after the fragment was hidden or detached.
     */
    private val mDialogPoster = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)

            msg?.let {
                val what = it.what
                if (what == MSG_WHAT_SHOW_LOADING_DIALOG) {
                    if (checkFragmentVisible()) {
                        showLoadingDialog(false)
                        // Back cancels the poster task in the view model. Returning false leaves
                        // the key unconsumed, so the dialog's own back handling still runs.
                        loadingDialog.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                mViewModel?.cancelPosterTask()
                            }
                            false
                        }
                    }
                } else if (what == MSG_WHAT_SHOW_LOADING_SHARE_TOAST) {
                    if (checkFragmentVisible()) {
                        // Only platforms 1 and 2 show a toast; any other value, including -1,
                        // shows nothing.
                        when {
                            mViewModel?.mSharePlatform == 1 -> //微信好友
                                Toast.makeText(activity, R.string.text_share_wechat_friends, Toast.LENGTH_LONG).show()
                            mViewModel?.mSharePlatform == 2 ->     //朋友圈
                                Toast.makeText(activity, R.string.text_share_wechat_moments, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Views are bound before observers are attached, because the observers write into them. Only
     * then does the first refreshData(true) run. Nothing happens if the parent is not a ViewGroup.
     */
    override fun onViewFirstVisible(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        if (parent is ViewGroup) {
            initView(inflateAndAddView(inflater, R.layout.fragment_featured_items, parent))
            initViewModel()
            shareManager = ShareManager(activity)
            mViewModel?.refreshData(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the fragment clears any loading dialog that is still showing or still
        // pending from a share or poster task.
        hideLoadingDialogWithHandler()
    }

    private fun initView(view: View?) {
        mRv = view?.findViewById(R.id.rv)
        mRefresh = view?.findViewById(R.id.refresh)
        mEmptyView = view?.findViewById(R.id.empty)
        mEmptyView?.setEmptyText(R.string.text_empty_share_recommend)
        mEmptyView?.setEmptyView(R.drawable.img_empty_share_recommend)

        mFooterView = FooterView(context)

        mRv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRv?.addItemDecoration(ColorDividerDecoration(resources.getColor(R.color.color_divider_recommends), isShowBanner))

        // Pull-to-refresh starts disabled. Any refresh the listener does receive goes to
        // refreshData(false).
        mRefresh?.setEnableRefresh(false)
        mRefresh?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.refreshData(false)
            }
        })

        // One window is built per view and reused for every item. The item being shared is the
        // view model's mLatestShareMoneyItem, set in observeShareEvent, which is why the trace
        // calls read it.
        mShareWindow = SharePopupWindow(context)
        mShareWindow?.showCopyTip()
        mShareWindow?.showTaoCode()
        mShareWindow?.setOnShareListener(object : SharePopupWindow.OnShareListener {
            override fun onShare(action: SharePopupWindow.ShareAction?) {
                // Every action is traced once in general and then per action. SAVE_IMG, the two
                // WINXIN targets and TAO_CODE are handled; any other action is ignored.
                traceShare()
                action?.also {
                    when (it) {
                        SharePopupWindow.ShareAction.SAVE_IMG -> {
                            traceShareWithSaveImg()
                            mViewModel?.createPoster(save2Gallery = true)
                        }
                        SharePopupWindow.ShareAction.WINXIN_FRIEND -> {
                            traceShareWithWXFriends()
                            mViewModel?.createPoster(1, false)
                        }
                        SharePopupWindow.ShareAction.WINXIN_MOMENTS -> {
                            traceShareWithWXMoments()
                            mViewModel?.createPoster(2, true)
                        }
                        SharePopupWindow.ShareAction.TAO_CODE -> {
                            traceCopyTaoCode()
                            if (mViewModel?.copyBurProcess() == true) {
                                ToastUtil.showShortToast(R.string.text_tao_code_copy)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        })
        mShareWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // The isAdded check guards the activity lookup when dismissal happens after
                // detaching. It tells a PopupShowListener host bottomHasInterrupt(false).
                if (isAdded)
                    setPopupWindowHasShown(false)
            }

        })

        // Retry after a load-more error shows the loading footer and requests the next page.
        // Unlike the adapter's reset2, it does not set isLoadingMore.
        mFooterView?.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFooterView?.showLoading()
                mViewModel?.loadMore()
            }

        })
        // Tapping the empty view, which also carries the network-error state, repeats the initial
        // refreshData(true).
        mEmptyView?.setOnEmptyClickListener(object : Releasable {
            override fun release() {
                mViewModel?.refreshData(true)
            }
        })

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hiding the page dismisses the share window. The check is also true when mShareWindow is
        // null, in which case the ?. call does nothing.
        if (!isVisibleToUser) {
            //隐藏弹窗
            if (mShareWindow?.isShowing != false) {
                mShareWindow?.dismiss()
            }
        }
    }

    /**
     * Popup visibility is reported only to a host activity that implements PopupShowListener. True
     * is sent just before show in the share-data observer; false comes from the dismiss listener.
     */
    private fun setPopupWindowHasShown(popWindowShown: Boolean) {
        if (isAdded) {
            val listener = activity
            if (listener is PopupShowListener) {
                listener.bottomHasInterrupt(popWindowShown)
            }
        }
    }

    /**
     * Each trace method sends a general event, then the same event with the latest item's id
     * appended. With no item, string concatenation appends the text null.
     */
    private fun traceShareWithSaveImg() {
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_down")
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_down_" + mViewModel?.mLatestShareMoneyItem?.id)
    }

    private fun traceShareWithWXFriends() {
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_friend")
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_friend_" + mViewModel?.mLatestShareMoneyItem?.id)
    }

    private fun traceShareWithWXMoments() {
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_wechat")
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_wechat_" + mViewModel?.mLatestShareMoneyItem?.id)
    }

    private fun traceShare() {
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_c")
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_c_" + mViewModel?.mLatestShareMoneyItem?.id)
    }

    private fun traceCopyTaoCode() {
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_copy")
        WlbStatisticHelper.onEvent("zhuanqian_baokuan_c_share_copy_" + mViewModel?.mLatestShareMoneyItem?.id)
    }

    private fun initViewModel() {
        // Every observer below uses the fragment, not its view, as lifecycle owner.
        mViewModel = ViewModelProviders.of(this)[ShareMoneyViewModel::class.java]
        mViewModel?.mRefreshResource?.observe(this, Observer {
            // A SUCCESS with data creates the adapter on the first load and replaces its data
            // later. Empty data shows the empty view and hides the list. An ERROR shows the
            // network-error view only while no adapter exists, so an already loaded list stays
            // visible.
            when (it?.status) {
                Status.LOADING -> {
                    // A new load shows the loading view and hides the empty view while it runs.
                    showLoadingView()
                    mEmptyView?.visibility = View.GONE
                    mRefresh?.finishRefreshing()
                }
                Status.SUCCESS -> {
                    hideLoadingView()
                    mRefresh?.finishRefreshing()
                    val data = it?.data
                    if (!data.isNullOrEmpty()) {
                        mEmptyView?.visibility = View.GONE
                        mRefresh?.visibility = View.VISIBLE
                        if (mAdapter == null) {
                            initAdapter(it)
                        } else {
                            mAdapter?.refreshData(it?.data)
                        }
                    } else {
                        mEmptyView?.showEmpty()
                        mEmptyView?.visibility = View.VISIBLE
                        mRefresh?.visibility = View.GONE
                    }
                }
                Status.ERROR -> {
                    hideLoadingView()
                    if (mAdapter == null) {
                        mEmptyView?.visibility = View.VISIBLE
                        mEmptyView?.showNetError()
                    }
                    mRefresh?.finishRefreshing()
                    ToastUtil.showShortToast(R.string.network_request_failed)
                }
                else -> {
                }
            }
        })

        mViewModel?.mLoadMoreResource?.observe(this, Observer {
            // Every load-more result ends the footer's loading state. Results that arrive before
            // the adapter exists are dropped, and a LOADING status leaves isLoadingMore set.
            mRefresh?.finishLoadingMore()
            if (mAdapter == null) {
                return@Observer
            }
            if (it?.status == Status.SUCCESS) {
                isLoadingMore = false
                mAdapter?.appendData(it?.data)
            } else if (it?.status == Status.ERROR) {
                mFooterView?.showError()
                isLoadingMore = false
                ToastUtil.showShortToast(R.string.network_request_failed)
            }

        })

        // Only false changes the footer, to the no-more state. True or null leaves the footer as
        // it is.
        mViewModel?.mHasMoreData?.observe(this, Observer {
            if (it != null) {
                if (!it)
                    mFooterView?.showNoMore()
            }
        })

        mViewModel?.mShareData?.observe(this, Observer {
            // Share data is ignored while the fragment is hidden or detached, so a late result
            // cannot open the window on a page that is not shown.
            if (checkFragmentVisible()) {
                it?.also {
                    when (it.status) {
                        // LOADING only schedules the dialog. A SUCCESS or ERROR within 500 ms
                        // cancels it before it appears.
                        Status.LOADING -> showLoadingDialogWithDelay()
                        Status.SUCCESS -> {
                            hideLoadingDialogWithHandler()
                            // Share type 1 opens the share window; 2 copies the buy process and
                            // shows a toast when the copy succeeds.
                            if (1 == mViewModel?.mShareType) {
                                setPopupWindowHasShown(true)
                                mShareWindow?.show(mRefresh)
                            } else if (2 == mViewModel?.mShareType) {
                                if (mViewModel?.copyBurProcess() == true)
                                    ToastUtil.showShortToast(R.string.text_buy_process_copy)
                            }
                        }
                        Status.ERROR -> hideLoadingDialogWithHandler()
                        else -> {
                        }
                    }
                }
            }
        })

        // On SUCCESS the observer either confirms a save or shares the first path with
        // ShareManager. A null or empty path list does nothing beyond hiding the dialog.
        mViewModel?.posterStatus?.observe(this, Observer {
            if (checkFragmentVisible()) {
                it?.let {
                    when (it.status) {
                        Status.LOADING -> showLoadingDialogWithDelay()
                        Status.SUCCESS -> {
                            hideLoadingDialogWithHandler()
                            // -1: the poster is only saved, not shared
                            if (mViewModel?.mSharePlatform == -1) {
                                ToastUtil.showShortToast(R.string.text_poster_create_complete)
                            } else {
                                val paths = it.data
                                if (paths != null && paths.isNotEmpty()) {
                                    shareManager?.sharePic(paths[0], mViewModel?.mSharePlatform, object : ShareCallback() {
                                        override fun onShareResult(p0: Int, p1: Int, p2: HashMap<String, Any>?) {
                                            // Each share result removes any earlier pending toast
                                            // and posts a new one 300 ms later, so several quick
                                            // callbacks produce one toast. This message carries no
                                            // MSG_OBJ, so hideLoadingDialogWithHandler in onResume
                                            // leaves it queued.
                                            mDialogPoster.removeMessages(MSG_WHAT_SHOW_LOADING_SHARE_TOAST)
                                            mDialogPoster.sendMessageDelayed(Message.obtain(mDialogPoster, MSG_WHAT_SHOW_LOADING_SHARE_TOAST), 300)
                                        }
                                    })
                                }
                            }
                        }
                        Status.ERROR -> {
                            hideLoadingDialogWithHandler()
                            ToastUtil.showShortToast(R.string.text_share_fail)
                        }
                    }
                }
            }
        })
    }

    /**
     * Cancels only messages whose obj is MSG_OBJ, that is, a not-yet-shown loading dialog. It then
     * dismisses a dialog that is already showing.
     */
    private fun hideLoadingDialogWithHandler() {
        mDialogPoster.removeCallbacksAndMessages(MSG_OBJ)
        dismissLoadingDialog()
    }

    private fun showLoadingDialogWithDelay() {
        // Example: LOADING at t=0 queues this for t=500 ms. A SUCCESS at t=200 removes it and no
        // dialog appears; a SUCCESS at t=800 dismisses the dialog shown at t=500.
        val msg = Message.obtain(mDialogPoster, MSG_WHAT_SHOW_LOADING_DIALOG)
        msg.obj = MSG_OBJ
        mDialogPoster.sendMessageDelayed(msg, 500)
    }


    private fun checkFragmentVisible(): Boolean {
        // Requires both that the fragment is attached and that the base class reports it as
        // visible to the user.
        return isAdded && isUserVisible
    }

    private fun initAdapter(it: Resource<List<ShareMoneyItem>>?) {
        // Runs once, on the first non-empty refresh. The footer and the share-event observer are
        // attached only here, so no item share events are observed before data first loads.
        mAdapter = ShareMoneyAdapter(it?.data, isShowBanner)
        mRv?.adapter = mAdapter

        mAdapter?.addFooter(object : RecyclerViewPlus.HeaderFooterItemAdapter.ViewHolderWrapper() {
            override fun onCreateView(parentView: ViewGroup?): View? {
                return mFooterView
            }
        })

        // reset2 marks a page load and requests it. hasMore is true while no load-more is running.
        // isLoading is true once mHasMoreData holds false, and false while it is true or unset.
        mAdapter?.mListener = object : SearchPageState {
            override fun reset2() {
                mFooterView?.showLoading()
                isLoadingMore = true
                mViewModel?.loadMore()
            }

            override fun hasMore(): Boolean = !isLoadingMore

            override fun isLoading(): Boolean = !(mViewModel?.mHasMoreData?.value ?: true)
        }

        observeShareEvent()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealUserTypeUpdateEvent(event: UpdateUserTypeEvent) {
        // Both EventBus handlers run on the main thread. They refresh with refreshData(false) only
        // while the activity is usable.
        if (!ActivityUtils.isUnusable(activity)) {
            mViewModel?.refreshData(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealLoginStatusEvent(event: UpdateUserInfoEvent?) {
        if (!ActivityUtils.isUnusable(activity)) {
            if (event != null) {
                mViewModel?.refreshData(false)
            }
        }
    }

    private fun observeShareEvent() {
        mAdapter?.mShareEvents?.observe(this, Observer {
            // A logged-out user is sent to LoginActivity, and the event is otherwise dropped.
            if (UserHelper.getInstance().isLoggedIn) {
                mViewModel?.mLatestShareMoneyItem = it?.item
                // The event's type (1 share, 2 copy the buy process) decides what the share data
                // observer does; a missing one is -1.
                mViewModel?.mShareType = it?.platform ?: -1
                // An item without productInfo still updates the latest item and type but starts no
                // request. Otherwise the coupon manager asks for share data, and its onShareReady
                // result reaches the mShareData observer.
                it?.item?.productInfo?.let {
                    initCouponManager()
                    mCouponManager?.obtainShareData(it, 2)
                }
            } else {
                LoginActivity.start(activity)
            }
        })
    }

    private fun initCouponManager() {
        // Created once and reused. The isAdded checks in its listener drop callbacks that arrive
        // after detaching.
        if (mCouponManager == null) {
            mCouponManager = CouponAndShareManager(activity)
            mCouponManager?.setAuthListener(object : AuthCouponListener {
                override fun onShareStarted() {
                    if (isAdded) {
                        showLoadingDialogWithDelay()
                    }
                }

                override fun onShareFinished() {
                    if (isAdded) {
                        hideLoadingDialogWithHandler()
                    }
                }

                override fun onNeedRefresh() {
                }

                override fun onShareReady(shareData: GoodsShare) {
                    if (isAdded) {
                        mViewModel?.setShareData(shareData)
                    }
                }

            })
        }
    }

    /**
     * Registration is guarded because onCreateView can run again for a new view while the fragment
     * stays registered until onDestroy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus, releases the window, clears every pending handler message (a
        // null token matches all) and destroys the coupon manager. No delayed dialog or toast then
        // runs after destruction.
        EventBus.getDefault().unregister(this)
        mShareWindow?.release()
        mDialogPoster.removeCallbacksAndMessages(null)
        mCouponManager?.destroy()
        mCouponManager = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
