/*
 * Shows a two-pane category browser: a list of top categories on the left and a 3-column grid on
 * the right, where each category header is followed by its subcategories. CategoryPresenter loads
 * the data and calls showCategoryList, which runs handlerData to build tagList and leftIndexMap,
 * then setDataToView to attach new adapters. After that, scrolling the grid moves the left
 * selection, and tapping a left item scrolls the grid to that category's header. isClick keeps the
 * two from interfering: it is set by a left tap and cleared when the grid goes idle. The search
 * bar opens search results, using the current keyword when it can be used.
 */
package com.torvivik.taglist

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvivik.R
import com.torvivik.base.BaseFragment
import com.torvivik.bean.CategoryModel
import com.torvivik.bean.SearchKeyWord
import com.torvivik.bean.Tag
import com.torvivik.home.callback.Releasable
import com.torvivik.home.goods.CategoryPresenter
import com.torvivik.home.search.SearchKeyWordManager
import com.torvivik.home.view.EmptyView
import com.torvivik.loading.LoadingAnimation
import com.torvivik.os.ActivityTracker
import com.torvivik.search.SearchResultActivity
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.taglist.model.TagItem
import com.torvivik.util.DisplayUtils
import com.torvivik.util.StatusBarUtil

/**
 * 分类页 即 top tag
 */
public class ClassifyFragment : BaseFragment(), ICategoryView {
    /**
     * Y threshold in pixels used by the scroll sync: half the screen height minus 200, e.g. 760 on
     * a 1920-pixel screen. A next header whose top is above this line takes the left selection.
     */
    private var middleY = DisplayUtils.getScreenHeight() / 2 - 200
    private var emptyView: EmptyView? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var contentLayout: LinearLayout? = null
    private var categoryList: List<CategoryModel>? = null
    private var secondRecycler: RecyclerView? = null
    private var leftAdapter: CategoryLeftAdapter? = null
    private var rightAdapter: CategoryRightAdapter? = null
    private var leftRecycler: RecyclerView? = null
    private var presenter: CategoryPresenter? = null
    private var searchText: TextView? = null
    private var keyword: SearchKeyWord? = null
    private var searchLayout: LinearLayout? = null
    private var loadingAnimation: LoadingAnimation? = null
    /**
     * Rows of the right grid; the same list is handed to rightAdapter, and handlerData clears and
     * refills it.
     */
    private var tagList: MutableList<TagItem> = ArrayList()
    private var leftIndexMap: MutableMap<Int, Int> = LinkedHashMap()
    /**
     * True from a left-item tap until the grid reaches SCROLL_STATE_IDLE, so onScrolled does not
     * move the left selection while the tap-driven smooth scroll runs.
     */
    private var isClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created and bound here, before onCreateView calls loadData, so its
        // callbacks reach this fragment.
        presenter = CategoryPresenter()
        presenter?.setView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_classify, container, false)
        StatusBarUtil.addStatusBarPadding(view?.findViewById(R.id.layout_root))
        initView(view)
        loadData()
        updateSearchHint()
        return view
    }

    /**
     * The current keyword is read again on each visibility change so the hint follows
     * SearchKeyWordManager.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateSearchHint()
    }

    private fun initView(view: View?) {
        contentLayout = view?.findViewById(R.id.layout_content)
        searchLayout = view?.findViewById(R.id.search_layout)
        searchText = view?.findViewById(R.id.tv_search)
        leftRecycler = view?.findViewById(R.id.rv_first_taglist)
        secondRecycler = view?.findViewById(R.id.rv_second_taglist)
        loadingAnimation = view?.findViewById(R.id.loading)
        loadingAnimation?.initViews()
        emptyView = view?.findViewById(R.id.v_empty)

        leftRecycler?.layoutManager = LinearLayoutManager(ActivityTracker.getApplication())
        // Span count 3; the lookup gives items of type 0 a full row (3 spans) and every other item
        // a single cell.
        gridLayoutManager = GridLayoutManager(ActivityTracker.getApplication(), 3)
        gridLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when (rightAdapter?.getItemType(position)) {
                    0 -> return 3
                    else -> return 1
                }
            }
        }
        secondRecycler?.layoutManager = gridLayoutManager
        secondRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                if (recyclerView != null && !isClick) {
                    // When the grid cannot scroll further down, the last category is selected,
                    // because its header may never reach the first visible position.
                    if (!secondRecycler!!.canScrollVertically(1)) {
                        moveToMiddle(leftRecycler, categoryList!!.size - 1)
                        leftAdapter?.setSelectedPosition(categoryList!!.size - 1)
                        return
                    }
                    val visibleStartPosition = gridLayoutManager!!.findFirstVisibleItemPosition()
                    val visibleEndPosition = gridLayoutManager!!.findLastVisibleItemPosition()
                    //首先获取当前children中的第一个View所对应的item数据
                    val firstTagItem = tagList[visibleStartPosition]
                    //如果当前第一个看见的item为一级标题的时候，直接让左侧的一级标题选中
                    if (firstTagItem.isCategory) {
                        moveToMiddle(leftRecycler, firstTagItem.index)
                        leftAdapter?.setSelectedPosition(firstTagItem.index)
                    } else {
                        //如果第一个item为二级标题，同时index + 1不超过一级标题最大index，判断是否在可见范围内。一般来讲只要找到最靠近中点的一级标题即可为左侧tab选中态
                        val index = firstTagItem.index + 1
                        // The last category has no next header to compare against, so the
                        // selection is left as it is.
                        if (index >= categoryList!!.size)
                            return
                        val targetIndex = leftIndexMap[index] as Int
                        //如果在可见范围内，获取其的top值和中点与其top值的距离 进行比较
                        if (visibleStartPosition + 1 <= targetIndex && visibleEndPosition >= targetIndex) {
                            val visibleTargetItem = secondRecycler?.getChildAt(targetIndex - visibleStartPosition)
                            if (visibleTargetItem!!.top < middleY) {
                                //如果更靠近中点，选中的是一级标题的下一个，将左侧选中态换成更靠近中点的
                                moveToMiddle(leftRecycler, index)
                                leftAdapter?.setSelectedPosition(index)
                            } else {
                                //如果还是靠近一个标题 保持原样
                                moveToMiddle(leftRecycler, firstTagItem.index)
                                leftAdapter?.setSelectedPosition(firstTagItem.index)
                            }
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // End of any scroll, including the tap-driven one, so grid scrolls after this
                // point drive the left selection again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isClick = false
                }
            }
        })

        searchLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The keyword's title is passed as the query only when canUseSearch returns true;
                // otherwise search opens with no query. The statistic event is logged in every
                // case.
                if (keyword != null) {
                    if (keyword!!.canUseSearch())
                        SearchResultActivity.start(ActivityTracker.getApplication(), null, -1, keyword!!.title, null)
                    else
                        SearchResultActivity.start(ActivityTracker.getApplication(), null, -1, null, null)
                } else {
                    SearchResultActivity.start(ActivityTracker.getApplication(), null, -1, null, null)
                }

                WlbStatisticHelper.onEvent("search_tab_C")
            }
        })

        // Retry from the error view hides it and starts the same load as the first one.
        emptyView?.setOnEmptyClickListener(object : Releasable {
            override fun release() {
                emptyView?.setVisibility(View.GONE)
                loadData()
            }
        })
    }

    /**
     * The keyword is stored for the search click handler; when the manager has none, the previous
     * hint text stays.
     */
    private fun updateSearchHint() {
        val keyWordManager = SearchKeyWordManager.getInstance()
        keyword = keyWordManager.currentKeyWord
        if (keyword != null) {
            searchText?.text = keyword!!.title
        }
    }

    private fun loadData() {
        showLoadingView()
        presenter?.loadCategories(true, true)
    }

    /**
     * Builds new adapters on every load and replaces the ones on both recyclers, so a reload shows
     * fresh data.
     */
    private fun setDataToView() {
        leftAdapter = CategoryLeftAdapter()
        leftAdapter?.setOnItemClickListener(object : OnItemClickListener<CategoryModel> {
            override fun onItemClick(obj: CategoryModel?, positon: Int) {
                if (obj != null) {
                    isClick = true
                    leftAdapter?.setSelectedPosition(positon)
                    moveToMiddle(leftRecycler, positon)
                    // leftIndexMap turns the tapped category index into its header's position in
                    // the grid.
                    moveToPosition(leftIndexMap[positon] as Int)
                    WlbStatisticHelper.onEvent("category_c_tab1_id_" + obj.tagId)
                }
            }
        })
        rightAdapter = CategoryRightAdapter()
        rightAdapter?.setOnItemClickListener(object : OnItemClickListener<Tag> {
            override fun onItemClick(tag: Tag?, positon: Int) {
                if (tag != null) {
                    SecondGoodsListActivity.start(ActivityTracker.getApplication(), tag.tagId, tag.tagName)
                    WlbStatisticHelper.onEvent("category_c_tab2_id_" + tag.tagId)
                }
            }
        })
        leftAdapter?.setData(categoryList)
        rightAdapter?.setData(tagList)
        leftRecycler?.adapter = leftAdapter
        secondRecycler?.adapter = rightAdapter
    }

    private fun showLoadingView() {
        loadingAnimation?.startAnimation()
    }

    /**
     * Presenter callbacks can arrive after the fragment is detached; the isAdded checks here and
     * below skip view work in that case.
     */
    override fun hideLoadingView() {
        if (isAdded) {
            loadingAnimation?.stopAnimation()
        }
    }

    override fun showErrorView() {
        if (isAdded) {
            emptyView?.showNetError()
            emptyView?.setVisibility(View.VISIBLE)
        }
    }

    override fun showCategoryList(categoryList: List<CategoryModel>) {
        if (isAdded) {
            // The content layout is made visible before the data is bound.
            contentLayout?.visibility = View.VISIBLE
            this.categoryList = categoryList
            handlerData()
        }
    }

    /**
     * Flattens the categories into one list for the right grid, each header followed by its
     * subcategories. leftIndexMap maps a category index to its header's position; for A with 2
     * subs and B with 3, A is at 0 and B at 3. Both are rebuilt on each call, so a retry does not
     * duplicate rows.
     */
    private fun handlerData() {
        tagList.clear()
        leftIndexMap.clear()
        if (categoryList != null && categoryList!!.isNotEmpty()) {
            for (index in categoryList!!.indices) {
                val categoryModel = categoryList!![index]
                leftIndexMap[index] = tagList.size
                tagList.add(TagItem(categoryModel, index, true))

                if (categoryModel.secondCategory != null && categoryModel.secondCategory!!.isNotEmpty()) {
                    for (subCategory in categoryModel.secondCategory!!) {
                        tagList.add(TagItem(subCategory, index, false))
                    }
                }
            }
        }
        setDataToView()
    }

    private fun moveToPosition(n: Int) {
        // Negative targets are ignored; otherwise the grid smooth-scrolls toward position n.
        if (n < 0)
            return
        var scroller: NoHeaderLayoutManager = NoHeaderLayoutManager(ActivityTracker.getApplication())
        scroller.setTargetPosition(n)
        gridLayoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Scrolls the list so that position moves toward the middle of the visible range. c is the
     * distance from the middle visible position, and the list scrolls by the top of child c.
     * Example: with positions 0..8 visible, middle is 4; position 7 gives c=3 and scrolls down by
     * child 3's top, and position 1 gives c=3 and scrolls up by that amount. Position 20 with 9
     * children gives c=16, which is at least childCount, so it jumps with scrollToPosition.
     */
    private fun moveToMiddle(re: RecyclerView?, position: Int) {
        if (re != null) {
            var firstVisibleItem = (re.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            var lastVisibleItem = (re.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            val middle = (firstVisibleItem + lastVisibleItem) / 2
            val c = if (position - middle >= 0)
                position - middle
            else
                -(position - middle)
            if (c >= re.childCount) {
                re.scrollToPosition(position)
            } else if (position < middle) {
                val childAt = re.getChildAt(c)
                re.scrollBy(0, -childAt.top)
            } else {
                val childAt = re.getChildAt(c)
                re.scrollBy(0, childAt.top)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is notified when the view is torn down, while this fragment remains its
        // view.
        presenter?.onCallback()
    }
}
