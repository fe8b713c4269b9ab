/*
 * Shows search results for a keyword as a paged goods list, with a full-page loading animation, an
 * empty or error view, a footer for paging and a back-to-top button. A caller sets the keyword
 * through the public search, and the private search builds the presenter request from the keyword,
 * sort order, coupon switch and platform. The presenter answers through showGoods, showMixedItems,
 * onLoadFailed, setHasMore and onLoadFinished. Every visible change and the mFooterLoading and
 * mHasShowRetry flags go through moveToState. Ids of goods on screen are recorded in TaskManager
 * when scrolling stops and after new data arrives.
 */
package com.torvivik.search.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.torvivik.R
import com.torvivik.base.BaseFragment
import com.torvivik.bean.Goods
import com.torvivik.collect.TaskManager
import com.torvivik.common.ActivityUtils
import com.torvivik.home.callback.Releasable
import com.torvivik.home.view.EmptyView
import com.torvivik.loading.LoadingAnimation
import com.torvivik.search.SearchConditionBar
import com.torvivik.search.SearchGoodsListView
import com.torvivik.search.SearchGoodsPresenter
import com.torvivik.search.SearchGoodsView
import com.torvivik.search.SearchPageState
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.view.FooterView
import com.torvivik.view.callback.OnItemClickListener
import com.torvivik.view.callback.ScrollStateListener

class SearchResultFragment : BaseFragment(), SearchPageState, SearchGoodsView, OnItemClickListener {

    private enum class State {
        LOADING,        // 加载页面状态
        LOADING_MORE,   // 正在加载更多的状态
        RESULT,         // 加载完成
        EMPTY,          // 加载结果为空
        ERROR,          // 加载结果错误
        LOAD_MORE_ERROR,    // 加载更多错误
        NONE,           // 暂无状态
    }
    
    /**
     * Both thresholds are handed to the list view together with the scroll listener that shows and
     * hides the top button.
     */
    private val TOP_BUTTON_APPEAR_POS = 5
    private val TOP_BUTTON_DISAPPEAR_POS = 4
    
    private var mGoodsListView: SearchGoodsListView? = null
    private var mLoadingAnimation: LoadingAnimation? = null
    private var mFooterLoading = false
    private var mFooterView: FooterView? = null
    private var mHasShowRetry = false
    private var mSearchBar: SearchConditionBar? = null
    private var mKeywords: String? = null
    private var mIvGoTop: ImageView? = null
    private var mOrderType: Int = 0
    /**
     * Only stored and returned by getLastSearchTime; nothing in this class reads it to decide
     * anything.
     */
    private var mLastSearchTime: Long? = null
    /**
     * Set false by showGoods and true by showMixedItems, then passed along with each item click.
     */
    private var mResultFromGuessLike = false
    private var mItemClickListener: OnResultItemClickListener? = null
    private var mCurrentPlatform: Goods.ItemType? = null

    private var mEmptyView: EmptyView? = null

    private var mListener: TaskListener? = null

    private var mPresenter: SearchGoodsPresenter? = null

    private var mHasMore = true
    
    private var mState = State.NONE
    
    /**
     * Typed Any because mixed results can hold entries that are not Goods. The same instance is
     * given to setData every time and is refilled in place.
     */
    private val mGoodsList = ArrayList<Any>()

    companion object {
        // Values passed through to the presenter as loadingType and returned in onLoadFailed and
        // onLoadFinished.
        val LOADING = 0
        val LOAD_MORE = 2
        val KEY_EXTRA_PLATFORM = "key_platform"

        // A null itemType stores 0, which onViewCreated later reads back as the TB platform.
        fun newInstance(itemType: Goods.ItemType?): SearchResultFragment {
            val fragment = SearchResultFragment()
            val args = Bundle()
            args.putInt(KEY_EXTRA_PLATFORM, itemType?.goodsSource() ?: 0)
            fragment.arguments = args
            return fragment
        }
    }

    interface TaskListener {
        fun onAchieveTask()
    }

    interface OnResultItemClickListener {
        fun onItemClick(item: Goods, fromGuessLike: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater?.inflate(R.layout.fragment_search_result, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any nonzero source maps to PDD and 0 maps to TB. A missing argument also gives 0, so it
        // maps to TB.
        val sourceType = arguments?.getInt(KEY_EXTRA_PLATFORM) ?: 0

        mCurrentPlatform = if (sourceType != 0) Goods.ItemType.PDD else Goods.ItemType.TB

        mEmptyView = view?.findViewById(R.id.v_empty)
        mIvGoTop = view?.findViewById(R.id.ivGoTop)
        mGoodsListView = view?.findViewById(R.id.goods_list)
        mLoadingAnimation = view?.findViewById(R.id.loading)
        mSearchBar = view?.findViewById(R.id.searchBar)

        mLoadingAnimation?.initViews()

        mGoodsListView?.initAdapter()
        mGoodsListView?.setItemClickListener(this)

        mFooterView = FooterView(context)

        // Must run after the views above are looked up, since every listener is attached through
        // those fields.
        bindEvent()
    }

    private fun bindEvent() {
        mGoodsListView?.addFooterView(mFooterView)

        mFooterView?.setRetryListener(View.OnClickListener { loadMore() })

        // Retrying from the empty or error view reloads the first page with the full loading
        // animation.
        mEmptyView?.setOnEmptyClickListener(Releasable { search(LOADING, true) })

        mGoodsListView?.setPageStateProvider(this)

        mPresenter = SearchGoodsPresenter().also { it.attachView(this) }

        mIvGoTop?.setOnClickListener { 
            scrollTop()
            dismissTopBtn()
        }

        // Both callbacks return early when the activity can no longer be used, so no statistic is
        // sent and no search starts.
        mSearchBar?.setSearchBarCallback(object : SearchConditionBar.SearchBarCallback{
            override fun onCouponChanged(checked: Boolean) {
                if (ActivityUtils.isUnusable(activity)) {
                    return
                }
                if (checked) {
                    if (mCurrentPlatform == Goods.ItemType.TB) {
                        WlbStatisticHelper.onEvent("LIST_C_coupon_on")
                    } else if (mCurrentPlatform == Goods.ItemType.PDD) {
                        WlbStatisticHelper.onEvent("pdd_rank_c_quan_open")
                    }
                } else {
                    if (mCurrentPlatform == Goods.ItemType.TB) {
                        WlbStatisticHelper.onEvent("LIST_C_coupon_off")
                    } else if (mCurrentPlatform == Goods.ItemType.PDD) {
                        WlbStatisticHelper.onEvent("pdd_rank_c_quan_close")
                    }
                }
                // Unlike onOrderChanged, this reloads without hiding the top button first.
                scrollTop()
                search(LOADING, true)
            }

            override fun onOrderChanged(orderType: Int) {
                if (ActivityUtils.isUnusable(activity)) {
                    return
                }
                // Stored before refresh so the search it starts already uses the new order. The
                // statistic events are sent afterwards. Codes other than 0, 1, 9 and 10 send no
                // event.
                mOrderType = orderType
                refresh()
                when (orderType) {
                    0 -> {
                        if (mCurrentPlatform == Goods.ItemType.TB) {
                            WlbStatisticHelper.onEvent("search_C_recom")
                        } else if (mCurrentPlatform == Goods.ItemType.PDD) {
                            WlbStatisticHelper.onEvent("pdd_rank_c_recommend")
                        }
                    }
                    1 -> {
                        if (mCurrentPlatform == Goods.ItemType.TB) {
                            WlbStatisticHelper.onEvent("search_C_sale")
                        } else if (mCurrentPlatform == Goods.ItemType.PDD) {
                            WlbStatisticHelper.onEvent("pdd_rank_c_sale")
                        }
                    }
                    9 -> {
                        if (mCurrentPlatform == Goods.ItemType.TB) {
                            WlbStatisticHelper.onEvent("search_C_pricedown")
                        } else if (mCurrentPlatform == Goods.ItemType.PDD) {
                            WlbStatisticHelper.onEvent("pdd_rank_c_price_down")
                        }
                    }
                    10 -> {
                        if (mCurrentPlatform == Goods.ItemType.TB) {
                            WlbStatisticHelper.onEvent("search_C_priceup")
                        } else if (mCurrentPlatform == Goods.ItemType.PDD) {
                            WlbStatisticHelper.onEvent("pdd_rank_c_price_up")
                        }
                    }
                }
            }

        })

        mGoodsListView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Visible ids are recorded only once scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    recordGoodsCount()
                }
            }
        })

        mGoodsListView?.setScrollStateListener(object : ScrollStateListener {
            override fun onScrollUp() {
                showTopBtn()
            }

            override fun onScrollDown() {
                dismissTopBtn()
            }
        }, TOP_BUTTON_APPEAR_POS, TOP_BUTTON_DISAPPEAR_POS)
    }

    /**
     * Hides the button, returns to the top and reloads page one with the animation.
     */
    private fun refresh() {
        dismissTopBtn()
        scrollTop()
        search(LOADING, true)
    }

    private fun dismissTopBtn() {
        if (mIvGoTop?.visibility == View.VISIBLE) {
            mIvGoTop?.visibility = View.GONE
        }
    }

    private fun showTopBtn() {
        val isHidden = mIvGoTop?.visibility == View.GONE || mIvGoTop?.visibility == View.INVISIBLE
        if (isHidden) {
            mIvGoTop?.visibility = View.VISIBLE
        }
    }

    fun setTaskListener(listener: TaskListener?) {
        mListener = listener
    }

    fun setOnItemClickListener(onItemClickListener: OnResultItemClickListener?) {
        mItemClickListener = onItemClickListener
    }

    override fun onItemClick(position: Int) {
        if (ActivityUtils.isUnusable(activity) || !isAdded) return
        // The position is used directly as an index into mGoodsList. Out-of-range positions and
        // non-Goods entries in mixed results are ignored.
        if (position <= mGoodsList.size - 1 && position >= 0) {
            val item: Any = mGoodsList[position]
            if (item is Goods) {
                mItemClickListener?.onItemClick(item, mResultFromGuessLike)
            }
        }
    }

    /**
     * Returns before storing anything if the fragment is not added. Otherwise the new keyword and
     * time replace the old ones before the first-page search starts.
     */
    fun search(keyWord: String?, searchTime: Long?) {
        if (!isAdded) return
        this.mKeywords = keyWord
        mLastSearchTime = searchTime
        search(LOADING, true)
        scrollTop()
    }

    private fun search(loadingType: Int, showAnim: Boolean) {
        // With no keyword, only a toast is shown and the state stays as it was.
        if (TextUtils.isEmpty(mKeywords)) {
            showToast(R.string.search_empty_hint)
            return
        }

        // Only LOADING and LOAD_MORE change the state. Any other value still reaches the presenter
        // with the state unchanged.
        if (loadingType == LOADING) {
            moveToState(State.LOADING)
        } else if (loadingType == LOAD_MORE) {
            moveToState(State.LOADING_MORE)
        }
        val couponSelected = mSearchBar?.isCouponOn() ?: false
        // The presenter receives 1 when the coupon switch is on and 2 when it is off or the bar is
        // missing.
        val hasCoupon = if (couponSelected) 1 else 2
        mPresenter?.searchGoods(mKeywords, mOrderType, hasCoupon, mCurrentPlatform, loadingType, showAnim)
    }


    private fun loadMore() {
        mFooterView?.showLoading()
        search(LOAD_MORE, false)
    }

    /**
     * Replaces the whole list rather than appending, so after a load-more, data must hold every
     * item to show. Null or empty data shows the empty view instead.
     */
    override fun showGoods(data: MutableList<Goods>?) {
        if (ActivityUtils.isUnusable(activity) || !isAdded) {
            return
        }
        if (data == null || data.isEmpty()) {
            moveToState(State.EMPTY)
        } else {
            // Queued instead of called directly, so the visible positions are not read in the
            // middle of the state change and setData below.
            postRunnable {
                recordGoodsCount()
            }
            mResultFromGuessLike = false
            moveToState(State.RESULT)
            mGoodsList.clear()
            mGoodsList.addAll(data)
            mGoodsListView?.setData(mGoodsList)
        }
    }

    /**
     * Same flow as showGoods, but marks the results as coming from the mixed list and sends an
     * extra statistic event.
     */
    override fun showMixedItems(objects: MutableList<Any>?) {
        if (ActivityUtils.isUnusable(activity) || !isAdded) {
            return
        }
        if (objects == null || objects.isEmpty()) {
            moveToState(State.EMPTY)
        } else {
            postRunnable {
                recordGoodsCount()
            }
            mResultFromGuessLike = true
            moveToState(State.RESULT)
            mGoodsList.clear()
            mGoodsList.addAll(objects)
            mGoodsListView?.setData(mGoodsList)
            WlbStatisticHelper.onEvent("search_s_yl")
        }
    }

    /**
     * Notifies the task listener for any loading type and changes no state.
     */
    override fun onLoadFinished(loadingType: Int) {
        mListener?.onAchieveTask()
    }

    override fun onLoadFailed(loadingType: Int) {
        if (ActivityUtils.isUnusable(activity) || !isAdded) {
            return
        }
        // Only a first-page failure shows the full error view. LOAD_MORE and any other type fall
        // to the footer error.
        if (loadingType == LOADING) {
            moveToState(State.ERROR)
        }else {
            moveToState(State.LOAD_MORE_ERROR)
        }
    }

    override fun setHasMore(enable: Boolean) {
        if (ActivityUtils.isUnusable(activity) || !isAdded) {
            return
        }
        // Only false changes the footer, to its no-more view. True does not undo an earlier
        // showNoMore.
        this.mHasMore = enable
        if (!mHasMore && mFooterView != null) {
            mFooterView?.showNoMore()
        }
    }

    /**
     * 记录当前可见商品的 id
     */
    private fun recordGoodsCount() {
        if (ActivityUtils.isUnusable(activity)) {
            return
        }
        // A missing list view gives 0..0, so at most index 0 is checked.
        val start = mGoodsListView?.firstVisiblePosition ?: 0
        val end = mGoodsListView?.lastVisiblePosition ?: 0

        for (i in start..end) {
            // Indexes outside the list are skipped. For example, with 10 items and a visible range
            // of 8..10, only 8 and 9 are recorded.
            if (i in 0..(mGoodsList.size - 1)) {
                val item: Any = mGoodsList[i]
                if (item is Goods) {
                    // Each goods id is added to TaskManager at most once, however often it scrolls
                    // into view.
                    if (!TaskManager.getInstance().containsGoodsId(item.goodsId)) {
                        TaskManager.getInstance().addGoodsId(item.goodsId)
                    }
                }
            }
        }
    }

    private fun scrollTop() {
        // Posted so the scroll runs after the list handles pending updates. The runnable checks
        // the activity again because it may run after the activity is gone.
        mGoodsListView?.post {
            if (ActivityUtils.isUnusable(activity)) {
                return@post
            }
            mGoodsListView?.scrollToPosition(0)
        }
    }

    /**
     * Starts a footer load-more without the full-page animation.
     */
    override fun reset2() {
        loadMore()
    }

    // 判断底部加载是否已结束
    override fun hasMore(): Boolean {
        // True whenever no footer load is in progress. mFooterLoading is set only in LOADING_MORE
        // and cleared by every other state except LOADING.
        return !mFooterLoading
    }

    // 判断是否已无更多数据或已显示重试
    override fun isLoading(): Boolean {
        // Becomes true once the presenter reports no more pages, or while a load-more error is
        // showing.
        return !mHasMore || mHasShowRetry
    }

    private fun moveToState(state: State) {
        // A repeated state is ignored. For example, a second LOADING while already loading does
        // not restart the animation.
        if (mState == state) {
            return
        }
        mState = state
        when(mState) {
            // Hides the list and the empty view and does not touch mFooterLoading or
            // mHasShowRetry, so their earlier values carry over.
            State.LOADING -> {
                mLoadingAnimation?.visibility = View.VISIBLE
                mLoadingAnimation?.startAnimation()
                mEmptyView?.visibility = View.GONE
                mGoodsListView?.visibility = View.GONE
            }
            // Keeps the list visible while only the footer loads. Clearing mHasShowRetry lets
            // paging go on after a retry.
            State.LOADING_MORE -> {
                mFooterLoading = true
                mLoadingAnimation?.visibility = View.GONE
                mLoadingAnimation?.stopAnimation()
                mEmptyView?.visibility = View.GONE
                mGoodsListView?.visibility = View.VISIBLE
                mHasShowRetry = false
            }
            State.RESULT -> {
                mLoadingAnimation?.visibility = View.GONE
                mLoadingAnimation?.stopAnimation()
                mEmptyView?.visibility = View.GONE
                mGoodsListView?.visibility = View.VISIBLE
                mFooterLoading = false
                mHasShowRetry = false
            }
            State.LOAD_MORE_ERROR -> {
                mLoadingAnimation?.visibility = View.GONE
                mLoadingAnimation?.stopAnimation()
                mEmptyView?.visibility = View.GONE
                mGoodsListView?.visibility = View.VISIBLE
                mFooterView?.showError()
                // Kept until the next load-more or result, which makes isLoading true so automatic
                // paging pauses.
                mHasShowRetry = true
                showToast(R.string.network_request_failed)
                mFooterLoading = false
            }
            // EMPTY and ERROR clear mFooterLoading but leave mHasShowRetry as it was.
            State.EMPTY -> {
                mLoadingAnimation?.visibility = View.GONE
                mLoadingAnimation?.stopAnimation()
                mEmptyView?.visibility = View.VISIBLE
                mEmptyView?.showEmpty()
                mGoodsListView?.visibility = View.GONE
                mFooterLoading = false
            }
            State.ERROR -> {
                mLoadingAnimation?.visibility = View.GONE
                mLoadingAnimation?.stopAnimation()
                mEmptyView?.visibility = View.VISIBLE
                mEmptyView?.showNetError()
                mGoodsListView?.visibility = View.GONE
                mFooterLoading = false
            }
            else -> {}
        }
    }

    fun getLastSearchTime(): Long? {
        return mLastSearchTime
    }

    /**
     * Releases the presenter, the empty-view listener, the list view and the animation, then drops
     * the references. Later view callbacks then find null fields and do nothing through them.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onCallback()
        mPresenter = null

        mEmptyView?.setOnEmptyClickListener(null)
        mEmptyView = null

        mGoodsListView?.removeAllViewsInLayout()
        mGoodsListView?.recycle()
        mGoodsListView = null

        mLoadingAnimation?.release()
        mLoadingAnimation = null
    }
}
