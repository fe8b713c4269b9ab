/*
 * Shows a pull-to-refresh list of material items, pages more in from the view model, and lets a
 * logged-in user share an item by copying its text, saving its images or handing them on for
 * sharing. On first visibility, onViewFirstVisible sets up the views, then the listeners, then the
 * LiveData observers, and only then asks for the first refresh. Refresh results create the adapter
 * once and refresh it after that; share events from the adapter are observed only from that point
 * on. A share tap stores the item in mClickItem and opens the popup. The chosen popup action reads
 * that item, may start a delayed loading dialog and calls saveImages, and the mSaveImage observer
 * closes the dialog and shares or reports the outcome.
 */
package com.torvivik.share.material.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.torvivik.R
import com.torvivik.base.BaseLazyLoadingFragment
import com.torvivik.bean.MaterialItem
import com.torvivik.collect.UserHelper
import com.torvivik.common.ActivityUtils
import com.torvivik.home.PopupShowListener
import com.torvivik.home.callback.Releasable
import com.torvivik.home.view.EmptyView
import com.torvivik.login.LoginActivity
import com.torvivik.os.ActivityTracker
import com.torvivik.search.SearchPageState
import com.torvivik.share.DividerItemDecoration
import com.torvivik.share.ShareManager
import com.torvivik.share.material.common.MaterialAdapter
import com.torvivik.share.material.vo.MaterialSaveImageEvent
import com.torvivik.share.material.vo.MaterialShareEvent
import com.torvivik.share.material.vo.MaterialViewModel
import com.torvivik.share.money.ui.SharePopupWindow
import com.torvivik.share.money.vo.Resource
import com.torvivik.share.money.vo.Status
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.ClipboardUtils
import com.torvivik.util.ToastUtil
import com.torvivik.view.FooterView
import com.torvivik.view.MaterialHeader
import com.torvivik.view.RecyclerViewPlus

/**
 * 物料推广Fragment
 */
class MaterialFragment : BaseLazyLoadingFragment() {

    private var mMaterialList: RecyclerViewPlus? = null//物料列表
    private var mRefreshView: SmartRefreshLayout? = null//刷新控件
    private var mViewModel: MaterialViewModel? = null
    private var mAdapter: MaterialAdapter? = null
    private var mShareWindow: SharePopupWindow? = null
    /**
     * Item whose share button was tapped last. It is set only for a logged-in user and is read by
     * every popup action.
     */
    private var mClickItem: MaterialItem? = null
    /**
     * True from the adapter's page request until a load-more SUCCESS or ERROR arrives. The
     * adapter's hasMore returns its negation, so it does not ask for another page while one is
     * pending.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Holds the delayed post that shows the loading dialog, so hideLoadingDialogWithHandler can
     * cancel it before it fires.
     */
    private val mDialogPoster = Handler()
    private var mShareManager: ShareManager? = null
    private var mEmptyView: EmptyView? = null
    /**
     * Assigned only when initViews gets a non-null view. bindEvent uses it right after, so the
     * layout must inflate.
     */
    private lateinit var mFooterView: FooterView

    /**
     * The order matters. The listeners need the views and the footer, and refreshData does nothing
     * until initViewModel has set mViewModel. If the parent is not a ViewGroup, nothing is
     * inflated or loaded.
     */
    override fun onViewFirstVisible(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        if (parent !is ViewGroup)
            return
        val view = inflateAndAddView(inflater, R.layout.layout_material_fragment, parent)
        initViews(view)
        bindEvent()
        initViewModel()
        refreshData(true)
    }

    private fun initViews(contentView: View?) {
        mShareManager = ShareManager(activity)
        if (contentView != null) {
            mRefreshView = contentView.findViewById(R.id.srl_material)
            val header = mRefreshView?.refreshHeader as MaterialHeader
            header?.setProgressColors(contentView.resources.getColor(R.color.refresh_color))
            // The layout's own load-more is off; paging is driven by the adapter listener and the
            // footer instead.
            mRefreshView?.setEnableLoadMore(false)
            mRefreshView?.setEnableOverScrollBounce(false)
            mRefreshView?.setEnableAutoLoadMore(true)
            // Created here but attached to the list in initAdapter.
            mFooterView = FooterView(contentView.context)
            mMaterialList = contentView.findViewById(R.id.rvp_material_list)
            val layoutManager = LinearLayoutManager(contentView.context, LinearLayoutManager.VERTICAL, false)
            mMaterialList?.layoutManager = layoutManager
            mMaterialList?.addItemDecoration(DividerItemDecoration(contentView.resources.getColor(R.color.color_divider_recommends)))
            mEmptyView = contentView.findViewById(R.id.empty)
            mEmptyView?.setEmptyText(R.string.text_empty_share_recommend)
            mEmptyView?.setEmptyView(R.drawable.img_empty_share_recommend)
        }
    }

    private fun bindEvent() {
        mRefreshView?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Pull-to-refresh passes false, so only the header spins and the full loading view
                // is not shown.
                refreshData(false)
            }
        })
        mShareWindow = SharePopupWindow(context)
        // A null action is ignored and nothing is logged.
        mShareWindow?.setOnShareListener { shareAction ->
            if (shareAction != null) {
                WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_c")
                WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_c_" + mClickItem?.id)
                when (shareAction) {
                    SharePopupWindow.ShareAction.WINXIN_FRIEND -> {
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_friend")
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_friend_" + mClickItem?.id)

                        // Text is copied before images are saved. Empty content skips the copy,
                        // but the images are still saved.
                        if (!TextUtils.isEmpty(mClickItem?.content)) {
                            ClipboardUtils.copyText(ActivityTracker.getApplication(), mClickItem?.content)
                        }
                        showLoadingDialogWithDelay()
                        // The friend and moments branches differ only in the arguments given to
                        // saveImages. The result comes back through mSaveImage.
                        mViewModel?.saveImages(mClickItem, false, 1)
                    }
                    SharePopupWindow.ShareAction.WINXIN_MOMENTS -> {
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_wechat")
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_wechat_" + mClickItem?.id)

                        if (!TextUtils.isEmpty(mClickItem?.content)) {
                            ClipboardUtils.copyText(ActivityTracker.getApplication(), mClickItem?.content)
                        }
                        showLoadingDialogWithDelay()
                        mViewModel?.saveImages(mClickItem, true, 2)
                    }
                    SharePopupWindow.ShareAction.SAVE_IMG -> {
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_down")
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_down_" + mClickItem?.id)
                        showLoadingDialogWithDelay()
                        // The observer treats a result with null images as a finished poster and
                        // shows a toast instead of sharing.
                        mViewModel?.saveImages(mClickItem, true, null)
                    }
                    SharePopupWindow.ShareAction.COPY_TEXT -> {
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_copy")
                        WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share_copy_" + mClickItem?.id)
                        // Short-circuit: with empty content copyText is not called and the failure
                        // toast shows. Otherwise the toast follows copyText's result.
                        if (TextUtils.isEmpty(mClickItem?.content) || !ClipboardUtils.copyText(ActivityTracker.getApplication(), mClickItem?.content)) {
                            showToast(R.string.copy_fail)
                        } else {
                            showToast(R.string.text_copy_success_share)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        // Tells the host the popup is gone, but only while the fragment is still attached.
        mShareWindow?.setOnDismissListener {
            if (isAdded) {
                setPopupWindowHasShown(false)
            }
        }
        // Retry shows the footer spinner and requests the next page without setting isLoadingMore.
        mFooterView.setRetryListener(View.OnClickListener {
            mFooterView.showLoading()
            mViewModel?.loadMore()
        })
        // A tap on the empty view refreshes with the full loading view by calling the view model
        // directly.
        mEmptyView?.setOnEmptyClickListener(Releasable {
            mViewModel?.refreshData(true)
        })
    }

    /**
     * 通知宿主弹窗是否显示
     */
    private fun setPopupWindowHasShown(shown: Boolean) {
        // Hosts that do not implement PopupShowListener are not notified.
        if (isAdded && activity is PopupShowListener) {
            (activity as PopupShowListener).bottomHasInterrupt(shown)
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the view model and its LiveData are shared by every observer
        // below.
        mViewModel = ViewModelProviders.of(this).get<MaterialViewModel>(MaterialViewModel::class.java)

        //网络请求数据
        mViewModel?.mRefreshResource?.observe(this, Observer<Resource<List<MaterialItem>>?> {
            // On success the refresh always finishes. Non-empty data shows the list, creating the
            // adapter the first time and refreshing it afterwards; empty data swaps the list for
            // the empty view.
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        hideLoadingView()
                        mRefreshView?.finishRefresh()
                        if (!it.data.isNullOrEmpty()) {
                            mEmptyView?.setVisibility(View.GONE)
                            mRefreshView?.setVisibility(View.VISIBLE)
                            if (mAdapter == null) {
                                initAdapter(it)
                            } else {
                                mAdapter?.refreshData(it.data)
                            }
                        } else {
                            mEmptyView?.showEmpty()
                            mEmptyView?.setVisibility(View.VISIBLE)
                            mRefreshView?.setVisibility(View.GONE)
                        }
                    }
                    Status.LOADING -> {
                        showLoadingView()
                        mEmptyView?.setVisibility(View.GONE)
                        // The refresh header is stopped so it does not spin under the full loading
                        // view.
                        mRefreshView?.finishRefresh()
                    }
                    Status.ERROR -> {
                        hideLoadingView()
                        // The network-error empty view appears only when nothing has ever loaded.
                        // Otherwise the existing list stays and only a toast is shown.
                        if (mAdapter == null) {
                            mEmptyView?.setVisibility(View.VISIBLE)
                            mEmptyView?.showNetError()
                        }
                        mRefreshView?.finishRefresh()
                        ToastUtil.showShortToast(R.string.network_request_failed)
                    }
                }
            }
        })
        //加载更多数据
        mViewModel?.mLoadMoreResource?.observe(this, Observer<Resource<List<MaterialItem>>?> {
            // Load-more is always finished, but results that arrive before the adapter exists are
            // dropped. LOADING leaves isLoadingMore unchanged.
            mRefreshView?.finishLoadMore()
            if (mAdapter != null && it != null) {
                if (it.status == Status.SUCCESS) {
                    isLoadingMore = false
                    mAdapter?.appendData(it.data)
                } else if (it.status == Status.ERROR) {
                    mFooterView.showError()
                    isLoadingMore = false
                    ToastUtil.showShortToast(R.string.network_request_failed)
                }
            }
        })
        //是否还有更多数据
        mViewModel?.mHasMoreData?.observe(this, Observer<Boolean?> {
            // Only an explicit false switches the footer to no-more; true or null leaves the
            // footer as it is.
            if (it != null && !it) {
                mFooterView.showNoMore()
            }
        })
        mViewModel?.mSaveImage?.observe(this, Observer<MaterialSaveImageEvent?> {
            if (it != null) {
                // While the fragment is detached or not visible to the user, the event is ignored
                // entirely.
                if (this@MaterialFragment.isAdded && isUserVisible()) {
                    hideLoadingDialogWithHandler()
                    if (Status.ERROR == it.status) {
                        ToastUtil.showShortToast(R.string.text_share_fail)
                    } else {
                        if (it.images == null) {
                            ToastUtil.showShortToast(R.string.text_poster_create_complete)
                        } else {
                            // The share target comes from the event's shareType, which is set by
                            // the saveImages call that produced it.
                            mShareManager?.shareMultiPic(it.images, it.shareType)
                        }
                    }
                }
            }
        })
    }

    private fun initAdapter(it: Resource<List<MaterialItem>>) {
        // Runs once, because the refresh observer calls it only while mAdapter is null.
        mAdapter = MaterialAdapter(it.data)
        mMaterialList?.setAdapter(mAdapter)
        mAdapter?.addFooter(object : RecyclerViewPlus.HeaderFooterItemAdapter.ViewHolderWrapper() {
            override fun onCreateView(parentView: ViewGroup?): View {
                // The footer slot reuses the single mFooterView instance, so retry, error and
                // no-more states show at the list end.
                return mFooterView
            }
        })
        mAdapter?.mListener = object : SearchPageState {
            override fun hasMore(): Boolean {
                return !isLoadingMore
            }

            // Called by the adapter to fetch a page. It marks a load as pending so hasMore turns
            // false until the result arrives.
            override fun reset2() {
                mFooterView.showLoading()
                isLoadingMore = true
                mViewModel?.loadMore()
            }

            // Null defaults to true, giving false. Example: with mHasMoreData holding false, this
            // returns !false = true.
            override fun isLoading() = !(mViewModel?.mHasMoreData?.value ?: true)
        }
        observeShareEvent()
    }


    private fun observeShareEvent() {
        // mShareEvents belongs to the adapter, so this can only be observed after initAdapter
        // creates it.
        mAdapter?.mShareEvents?.observe(this, Observer<MaterialShareEvent?> {
            if (isAdded && !ActivityUtils.isUnusable(activity)) {
                if (isUserVisible()) {
                    WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c_share")
                    val instance = UserHelper.getInstance()
                    // A logged-out user is sent to login. No item is recorded and the popup stays
                    // closed.
                    if (instance.isLoggedIn()) {
                        mClickItem = it?.item
                        mShareWindow?.show(mRefreshView)
                        setPopupWindowHasShown(true)
                    } else {
                        LoginActivity.start(activity)
                    }
                }
            }
        })
    }

    private fun refreshData(showLoading: Boolean) {
        mViewModel?.refreshData(showLoading)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            // When the page stops being visible to the user, an open share popup is closed.
            if (mShareWindow == null || mShareWindow?.isShowing()!!) {
                mShareWindow?.dismiss()
            }
        }
    }

    private fun hideLoadingDialogWithHandler() {
        // Passing null removes every pending post on this handler. If the result arrives within
        // the delay, the dialog never appears.
        mDialogPoster.removeCallbacksAndMessages(null)
        dismissLoadingDialog()
    }

    /**
     * 展示加载框
     */
    private fun showLoadingDialogWithDelay() {
        // The dialog shows only if saving takes longer than 500 ms and the page is still attached
        // and visible. Back cancels the save, and returning false lets the dialog still handle the
        // key.
        mDialogPoster.postDelayed({
            if (this@MaterialFragment.isAdded && isUserVisible()) {
                showLoadingDialog(false)
                loadingDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, keyCode, keyEvent ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mViewModel?.cancelSaveImage()
                    }
                    false
                })
            }
        }, 500)
    }

    override fun onDestroy() {
        // Releases the share manager and the popup before the base class tears down the fragment.
        mShareManager?.onDestroy()
        mShareWindow?.release()
        super.onDestroy()
    }
}
