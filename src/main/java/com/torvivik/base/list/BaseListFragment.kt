/*
 * Builds a paged RecyclerView list screen that subclasses complete by supplying an adapter, a
 * presenter and optionally a layout manager. When the fragment first becomes visible, init
 * inflates the layout, creates the presenter, layout manager and adapter, finds the views, wires
 * the listeners, then hides the list and asks the presenter for the initial LOADING request.
 * Subclass result handling feeds back through setData, showContentView or showErrorView,
 * toggleFooterNoMoreView and finishLoading, which switch between the list, the empty view and the
 * footer states. The fragment registers itself as the adapter's lazy-load listener, so lazyLoad
 * requests LOAD_MORE while isLoadOver and isEnd report from mFooterLoading, mHasMore and
 * mHasShowRetry. Scroll events also show or hide a back-to-top button by comparing visible
 * positions with configured thresholds.
 */
package com.torvivik.base.list

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.torvivik.R
import com.torvivik.base.BaseLazyLoadingFragment
import com.torvivik.home.iview.IScrollTopCallback
import com.torvivik.home.callback.Releasable
import com.torvivik.home.view.EmptyView
import com.torvivik.os.ActivityTracker
import com.torvivik.search.ILazyLoadListener
import com.torvivik.view.FooterView
import com.torvivik.view.RecyclerViewPlus

/**
 * P is the presenter type returned by createPresenter and V the item type kept in mDataList; the
 * fragment is also the adapter's item-click and lazy-load listener and the IBackToTop target.
 */
abstract class BaseListFragment<P : BaseListPresenter<*>, V> : BaseLazyLoadingFragment(),
    BaseListAdapter.OnItemClickListener, IBackToTop, ILazyLoadListener {

    protected var mPresenter: P? = null //列表的Presenter
    private var mEmptyView: EmptyView? = null //默认empty view

    protected var mRecyclerViewPlus: RecyclerViewPlus? = null //可滚动的列表

    private var mFooterView: FooterView? = null //列表尾布局，例如：加载中.. 、 加载失败、没有更多数据

    private var mBaseListAdapter: BaseListAdapter<V>? = null //列表的Adapter
    protected var mDataList: MutableList<V> = mutableListOf() //列表数据
    private var mLayoutManager: RecyclerView.LayoutManager? = null //列表的布局
    protected var mIvTop: ImageView? = null //回到列表顶部的iv
    private var mScrollTopCallback: IScrollTopCallback? = null //回到列表顶部callback
    protected var mSmartRefreshLayout: SmartRefreshLayout? = null
    /**
     * Copied from getIsNeedRefresh in onCreate; it picks the layout in getLayoutId and decides
     * whether initListener installs the pull-to-refresh listener.
     */
    private var mIsNeedRefresh = false
    /**
     * Set only by toggleFooterNoMoreView; once false, isEnd reports true.
     */
    private var mHasMore = true
    /**
     * Raw adapter positions, headers included, compared in handleTopListener; onCreate sets them
     * to 3 and 2, and subclasses can call setBackTopButtonConfiguration later to replace them.
     */
    private var mAppearPos = 0
    private var mDisappearPos = 0
    private var mIsNeedIvTop = true
    private var mRootView : View? = null
    /**
     * True from lazyLoad until finishLoading, so isLoadOver is false while a load-more request is
     * outstanding.
     */
    private var mFooterLoading = false
    private var mHasShowRetry = false // 是否上拉加载失败，失败时可点击重试

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags are read here because getLayoutId and initListener use them later, at first
        // visibility.
        mIsNeedRefresh = getIsNeedRefresh()
        mIsNeedIvTop = getIsNeedIvTop()
        this.setBackTopButtonConfiguration(TOP_BUTTON_APPEAR_POS, TOP_BUTTON_DISAPPEAR_POS)
    }

    /**
     * 是否需要下拉刷新，默认不需要
     */
    open fun getIsNeedRefresh() = false

    /**
     * 是否需要返回顶部，默认是
     */
    open fun getIsNeedIvTop() = true

    /**
     * 创建列表的Adapter 由子类实现！因为数组类型由子类实现
     */
    abstract fun createAdapter(): BaseListAdapter<V>

    /**
     * 创建列表的Presenter 由子类实现
     */
    abstract fun createPresenter(): P


    /**
     * 创建列表的布局 默认是垂直方向列表
     * 可自选 [LinearLayoutManager], [GridLayoutManager], [StaggeredGridLayoutManager]
     */
    open fun createLayoutManger(): RecyclerView.LayoutManager? {
        // Uses the activity as context, which can be null if the fragment is not attached when
        // this runs.
        return LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 获取布局id
     */
    open fun getLayoutId() : Int {
        // Only the refresh layout is expected to hold smartRefreshLayout, which is why every use
        // of mSmartRefreshLayout is null-safe.
        return if (mIsNeedRefresh) R.layout.fragment_common_list_refresh else R.layout.fragment_common_list
    }

    override fun onViewFirstVisible(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        // All view and presenter setup is deferred to this first-visibility callback, so until
        // then every view field and mPresenter stay null.
        init(inflater, parent)
    }

    /**
     * 初始化 具体流程见下
     */
    private fun init(inflater: LayoutInflater, view: View?) {
        // With a parent that is not a ViewGroup nothing is inflated and no setup runs.
        if (view is ViewGroup) {
            mRootView = inflateAndAddView(inflater, getLayoutId(), view)
            // Order matters: initView attaches mLayoutManager and mBaseListAdapter to the
            // RecyclerView, initListener needs the views initView found, and startLoadData needs
            // mPresenter.
            initCreate() // 初始化 Presenter LayoutManager Adapter
            initView(mRootView) // 初始化 View
            initData() // 初始化 实例Data
            initListener() // 初始化 实例Listener
            startLoadData() // 开始加载数据
        }
    }

    /**
     * 初始化 Presenter LayoutManager Adapter
     */
    private fun initCreate() {
        mPresenter = createPresenter()
        mLayoutManager = createLayoutManger()
        mBaseListAdapter = createAdapter()
    }

    /**
     * 可继承 初始化列表相关的View 各子类可独自实现
     */
    open fun initView(rootView: View?) {
        mSmartRefreshLayout = rootView?.findViewById(R.id.smartRefreshLayout)
        mSmartRefreshLayout?.setEnableLoadMore(false)
        mSmartRefreshLayout?.setEnableRefresh(true)
        mRecyclerViewPlus = rootView?.findViewById(R.id.recycler_list)
        mRecyclerViewPlus?.layoutManager = mLayoutManager
        mRecyclerViewPlus?.adapter = mBaseListAdapter
        mIvTop = rootView?.findViewById(R.id.ivGoTop)
        mEmptyView =  rootView?.findViewById(R.id.v_empty)
        // Built in code rather than found in the layout; it falls back to
        // ActivityTracker.getApplication() when activity is null.
        mFooterView = FooterView(activity ?: ActivityTracker.getApplication())
    }

    /**
     * 可继承 初始化 实例Data，默认为空 各子类可独自实现
     */
    open fun initData() {
    }

    /**
     * 可继承 初始化 实例Listener，默认值为 [EmptyView]的Listener,[FooterView]的Listener。
     * 子类可以在自己界面里面，可独自实现对应Listener
     */
    open fun initListener() {
        mIvTop?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback receives this fragment before the jump; scrollToPosition moves to
                // the top without animation, and the button is hidden right away.
                mScrollTopCallback?.attachFragment(this@BaseListFragment)
                mRecyclerViewPlus?.scrollToPosition(0)
                dismissTopButton()
            }
        })
        mBaseListAdapter?.addOnItemClickListener(this)
        mBaseListAdapter?.addLazyLoadListener(this)
        mRecyclerViewPlus?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                onScrollStateChangedOfRecyclerView(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                onScrolledOfRecyclerView(recyclerView, dx, dy)
            }
        })

        // 添加底部加载更多监听
        mFooterView?.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only requests when still attached; the footer switches back to loading before
                // the LOAD_MORE request.
                if (this@BaseListFragment.isAdded) {
                    mFooterView?.showLoading()
                    mPresenter?.request(LOAD_MORE, true)
                }
            }
        })

        // 添加空布局重试监听
        mEmptyView?.setOnEmptyClickListener(object : Releasable {
            override fun release() {
                // Empty-view retry resets state through the base class, then reloads from scratch
                // like the first load.
                reset()
                startLoadData()
            }
        })

        // addFooter
        mFooterView?.also { addFooterView(it) }

        // 添加下拉刷新监听
        if (mIsNeedRefresh) {
            mSmartRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    onSmartRefresh(refreshlayout)
                }
            })
        }
    }

    /**
     * Pull-to-refresh reuses the initial load path; the refresh indicator is stopped later in
     * finishLoading.
     */
    open fun onSmartRefresh(it: RefreshLayout?) {
        startLoadData()
    }

    override fun onItemClick(view: View, position: Int) {
        onListItemClick(view, position)
    }

    open fun onListItemClick(view: View, position: Int) {}

    /**
     * Load-more is triggered through the lazy-load listener rather than SmartRefreshLayout, whose
     * load-more initView disables.
     */
    override fun lazyLoad() {
        mFooterView?.showLoading()
        mFooterLoading = true
        mPresenter?.requestData(LOAD_MORE)
    }

    override fun isLoadOver(): Boolean {
        return !mFooterLoading
    }

    override fun isEnd(): Boolean {
        return !mHasMore || mHasShowRetry  // 没有更多数据，或 上拉加载失败
    }

    /**
     * 让滚动到指定的item时，弹出回到顶部，当item在子类没用的时候，可以不用
     */
    open fun onScrolledOfRecyclerView(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        // When mIsNeedIvTop is false, the back-to-top button is never toggled by scrolling.
        if (mIsNeedIvTop) {
            handleTopListener(recyclerView, dy, mAppearPos, mDisappearPos)
        }
    }

    /**
     * 可继承
     */
    open fun onScrollStateChangedOfRecyclerView(recyclerView: RecyclerView?, newState: Int) {

    }

    open fun setBackTopButtonConfiguration(appearPos: Int, disappearPos: Int) {
        mAppearPos = appearPos
        mDisappearPos = disappearPos
    }

    /**
     * 隐藏列表内容，并开始加载数据
     */
    private fun startLoadData() {
        // Both views are hidden so nothing shows until showContentView or showErrorView picks
        // which one to reveal.
        mRecyclerViewPlus?.visibility = View.GONE
        mEmptyView?.visibility = View.GONE
        mPresenter?.requestData(LOADING)
    }

    /**
     * 给列表添加尾布局
     */
    open fun addFooterView(footerView: View?) {
        // The footer view is handed to the adapter inside a wrapper whose onCreateView returns
        // that same instance.
        mBaseListAdapter?.addFooter(object : RecyclerViewPlus.HeaderFooterItemAdapter.ViewHolderWrapper() {
            override fun onCreateView(parent: ViewGroup?): View? {
                return footerView
            }
        })
    }

    // 显示返回顶部的btn
    protected fun showTopButton() {
        // Visibility is written only when it actually changes.
        if (mIvTop?.visibility == View.GONE || mIvTop?.visibility == View.INVISIBLE) {
            mIvTop?.visibility = View.VISIBLE
        }
    }

    protected fun dismissTopButton() {
        if (mIvTop?.visibility == View.VISIBLE) {
            mIvTop?.visibility = View.GONE
        }
    }

    /**
     * 当 第一个可见位置 大于等于 appearPos 且 向下滑动时，则快速显示顶部按钮
     * 当 最后一个可见位置 小于等于 disappearPos 且 向上滑动时，则快速消失顶部按钮
     */
    private fun handleTopListener(recyclerView: RecyclerView?, dy: Int, appearPos: Int, disappearPos: Int) {
        // 当前列表的adapter
        if (recyclerView == null || mBaseListAdapter == null) {
            return
        }

        // Small scroll steps are ignored: with a touch slop of 16 px, a dy of 10 leaves the button
        // as it is.
        val configuration = ViewConfiguration.get(recyclerView.context)
        val touchSlop = configuration.scaledTouchSlop
        if (Math.abs(dy) < touchSlop) {
            return
        }

        // 获取当前的第一个可见位置
        val currentFirstVisibleItem = getFirstVisibleItemPosition(recyclerView.layoutManager)

        // 获取当前的最后一个可见位置
        val currentLastVisibleItem = getLastVisibleItemPosition(recyclerView.layoutManager)

        // With the defaults, scrolling forward shows the button once the first visible position
        // reaches 3; scrolling back hides it only when the last visible position drops to 2 or
        // less.
        if (dy > 0) {
            // 向下滑动
            if (currentFirstVisibleItem >= appearPos) {
                // 当第一个可见位置大于等于  设定的位置时，显示 点击返回顶部btn
                showTopButton()
            }
        } else {
            // 向上滑动
            if (currentLastVisibleItem <= disappearPos) {
                // 当最后一个可见位置小于等于  设定的位置时，隐藏 点击返回顶部btn
                dismissTopButton()
            }

        }
    }

    /**
     * 获取当前最后一个可见元素的位置（减去头部）
     */
    protected fun getLastVisiblePosition(): Int {
        // Header rows are subtracted and the result clamped at 0; with one header, a last visible
        // position of 5 gives 4, and a position of 0 (only the header) or -1 (nothing visible)
        // gives 0.
        val adapter = mBaseListAdapter
        // Reads mLayoutManager rather than the RecyclerView's, so it returns 0 before initCreate
        // has run.
        val layoutManager = mLayoutManager ?: return 0
        if (adapter != null) {
            val currentLastVisibleItem = getLastVisibleItemPosition(layoutManager)
            return if (currentLastVisibleItem - adapter.getHeaderCount() < 0) {
                0
            } else currentLastVisibleItem - adapter.getHeaderCount()
        }
        return 0
    }

    /**
     * 获取当前第一个可见元素的位置（减去头部）
     */
    protected fun getFirstVisiblePosition(): Int {
        val adapter = mBaseListAdapter
        val layoutManager = mLayoutManager ?: return 0
        if (adapter != null) {
            val currentFirstVisibleItem = getFirstVisibleItemPosition(layoutManager)
            return if (currentFirstVisibleItem - adapter.getHeaderCount() < 0) {
                0
            } else currentFirstVisibleItem - adapter.getHeaderCount()
        }
        return 0
    }

    /**
     * A null or unrecognised layout manager yields 0.
     */
    private fun getFirstVisibleItemPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        val currentFirstVisibleItem: Int
        if (layoutManager is LinearLayoutManager) {
            currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        } else if (layoutManager is GridLayoutManager) {
            currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            // Each span reports its own first visible position, and the largest of them is used.
            val firstItems = IntArray(layoutManager.spanCount)
            if (firstItems.isNotEmpty()) {
                layoutManager.findFirstVisibleItemPositions(firstItems)
                currentFirstVisibleItem = firstItems.max()!!
            } else {
                currentFirstVisibleItem = 0
            }
        } else {
            currentFirstVisibleItem = 0
        }
        return currentFirstVisibleItem
    }

    private fun getLastVisibleItemPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        val currentLastVisibleItem: Int
        if (layoutManager is LinearLayoutManager) {
            currentLastVisibleItem = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is GridLayoutManager) {
            currentLastVisibleItem = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            // Each span reports its own last visible position, and the entry for the first span is
            // used.
            val lastItems = IntArray(layoutManager.spanCount)
            if (lastItems.isNotEmpty()) {
                layoutManager.findLastVisibleItemPositions(lastItems)
                currentLastVisibleItem = lastItems[0]
            } else {
                currentLastVisibleItem = 0
            }
        } else {
            currentLastVisibleItem = 0
        }
        return currentLastVisibleItem
    }


    /**
     * 异步列表可调用，初始化列表数据
     */
    protected fun getRefreshData() {
        // Requests the REFRESH state starting from page 1 through the presenter's loadData.
        mPresenter?.loadData(REFRESH, 1)
    }

    /**
     * 设置列表的数据
     */
    protected fun setData(list: List<V>) {
        // Appends rather than replaces, and setList then receives the whole accumulated list, so a
        // reload that should replace items needs mDataList cleared first.
        mDataList.addAll(list)
        mBaseListAdapter?.setList(mDataList)
    }

    /**
     * 给Fragment增加回到列表顶部的事件
     */
    override fun setScrollTopCallback(callback: IScrollTopCallback) {
        mScrollTopCallback = callback
    }

    /**
     * 展示列表内容视图
     */
    protected fun showContentView(isRefresh: Boolean) {
        // A successful result clears the retry flag, so isEnd stops reporting an end caused by a
        // failed load-more.
        mHasShowRetry = false
        if (mDataList.isEmpty()) {
            mEmptyView?.showEmpty()
            mEmptyView?.visibility = View.VISIBLE
            mRecyclerViewPlus?.visibility = View.GONE
        } else {
            if (isRefresh) {
                // A refresh that returns data puts the presenter back on page 1.
                mPresenter?.setMPageNum(1)
            }
            mEmptyView?.visibility = View.GONE
            mRecyclerViewPlus?.visibility = View.VISIBLE
        }
    }

    /**
     * 展示请求错误内容
     *
     * @param isShowToast 是有展示toast
     * @param toastMsg    toast的内容
     */
    protected fun showErrorView(isShowToast: Boolean, toastMsg: String?) {
        // When items are already shown, the failure is shown in the footer and the list stays
        // visible; mHasShowRetry keeps isEnd true until a later showContentView clears it.
        if (mDataList.isNotEmpty()) {
            if (isShowToast && !TextUtils.isEmpty(toastMsg)) {
                showToast(toastMsg)
            }
            mEmptyView?.visibility = View.GONE
            mRecyclerViewPlus?.visibility = View.VISIBLE
            mFooterView?.showError()
            mHasShowRetry = true
        } else {
            // With no items, the empty view shows a network error, and tapping it retries through
            // reset and startLoadData.
            mEmptyView?.showNetError()
            mEmptyView?.visibility = View.VISIBLE
            mRecyclerViewPlus?.visibility = View.GONE
        }
    }


    /**
     * 切换[FooterView]的显示状态
     */
    protected fun toggleFooterNoMoreView(isHasMore : Boolean) {
        mHasMore = isHasMore
        // Passing true only updates mHasMore and leaves the footer's current state unchanged.
        if (!isHasMore) {
            mFooterView?.showNoMore()
        }
    }

    /**
     * 当列表数据结束后，处理结束状态
     */
    protected fun finishLoading() {
        hideLoadingView()
        // Calls finishRefresh only if a pull-to-refresh is actually running.
        mSmartRefreshLayout?.takeIf { it.isRefreshing() }?.finishRefresh() //是否在刷新
        // Clearing the flag lets isLoadOver report true so a further load-more can begin.
        mFooterLoading = false
    }

    override fun onDestroy() {
        super.onDestroy()
        clean()
    }

    private fun clean() {
        // The presenter is destroyed and dropped, so later mPresenter?.calls do nothing.
        mPresenter?.destory()
        mPresenter = null

        mRecyclerViewPlus?.removeAllViews()
        // The adapter is emptied and its item-click listener removed before the references are
        // dropped.
        mBaseListAdapter?.setList(emptyList())
        mBaseListAdapter?.addOnItemClickListener(null)
        mBaseListAdapter = null
        mRecyclerViewPlus = null

        mEmptyView?.setOnEmptyClickListener(null)

        mRootView = null
    }

    /**
     * LOADING, REFRESH and LOAD_MORE are the request states passed to the presenter; the two
     * TOP_BUTTON values are the defaults set in onCreate.
     */
    companion object {
        // 列表展示的状态
        // 加载中
        const val LOADING = 0
        // 刷新
        const val REFRESH =1
        // 加载更多
        const val LOAD_MORE = 2

        // 当最后可见位置小于等于该值时 隐藏回到顶部的按钮
        const val TOP_BUTTON_DISAPPEAR_POS = 2
        // firstVisiblePos >= mAppearPos 时显示mIvTop(点击返回列表顶部的按钮)
        const val TOP_BUTTON_APPEAR_POS = 3
    }
}
