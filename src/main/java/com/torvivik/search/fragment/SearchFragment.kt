/*
 * Builds the search landing screen: a flow layout of recent-search labels and hot-word labels,
 * plus optional guide images for two platforms that the tab bar switches between. onViewCreated
 * finds the views, creates the section headers, subscribes to the view model's hot words, asks for
 * fresh hot words and draws labels from the stored lists right away. When hot words arrive they
 * replace the stored ones and showLabels rebuilds the whole layout. Label taps come back through
 * onRecordClick, with type 0 for history and 1 for hot words, and go either to the host's
 * LabelClickListener or to the record itself.
 */
package com.torvivik.search.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.base.BaseFragment
import com.torvivik.bean.Goods
import com.torvivik.common.ActivityUtils
import com.torvivik.common.SharedPrefs
import com.torvivik.image.ImageLoader
import com.torvivik.os.ActivityTracker
import com.torvivik.search.SearchHistoryManager
import com.torvivik.search.SearchFlowHeader
import com.torvivik.search.SearchFlowLabel
import com.torvivik.search.SearchFlowLayout
import com.torvivik.search.SearchRecordListener
import com.torvivik.search.TabLayout
import com.torvivik.search.model.SearchRecord
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.DisplayUtils
import com.torvivik.webview.WebViewActivity

/**
 * 搜索的首页
 */
class SearchFragment : BaseFragment(), TabLayout.OnTabClickListener, SearchRecordListener {

    /**
     * Set to null in onDestroy; every use is null-safe, so later showLabels calls then do nothing.
     */
    private var mSearchFlowLayout: SearchFlowLayout? = null
    private var mIvGuidePdd: SimpleDraweeView? = null
    private var mIvGuide: SimpleDraweeView? = null
    private var mHistoryHeader: SearchFlowHeader? = null
    private var mHotHeader: SearchFlowHeader? = null
    private var mTabLayout: TabLayout? = null
    private var mGuideLayout: View? = null
    /**
     * Set by the host; while it is null, label taps that would be forwarded are dropped.
     */
    private var mListener: LabelClickListener? = null

    /**
     * Built from the application held by ActivityTracker, not the fragment's context, because
     * field initializers run before the fragment is attached.
     */
    private val mSearchData: SearchHistoryManager = SearchHistoryManager(ActivityTracker.getApplication())
    private var mViewModel: SearchVM? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIvGuide = view?.findViewById(R.id.ivGuide)
        mIvGuidePdd = view?.findViewById(R.id.ivGuidePdd)
        mSearchFlowLayout = view?.findViewById(R.id.searchFlowLayout)
        mTabLayout = view?.findViewById(R.id.searchSwitch)
        mTabLayout?.setOnTabClickListener(this)
        mGuideLayout = view?.findViewById(R.id.guideLayout)
        mSearchFlowLayout?.setLineCount(2)
        //如果开关为打开，展示两个平台的搜索引导
        val guideSwitchOn = SharedPrefs.getBoolean("key_search_guide_switch",true)
        if (guideSwitchOn){
            mGuideLayout?.visibility = View.VISIBLE
            bindTBSearchGuide()
            bindPDDSearchGuide()
        }else{
            mGuideLayout?.visibility = View.GONE
        }
        // Order matters: headers must exist before showLabels adds them, and the view model must
        // be bound before initData uses it, or the request is skipped. The final showLabels draws
        // stored data at once; the observer redraws when the network data arrives.
        inflateHeaders()
        bindViewModel()
        initData()
        showLabels()
    }

    private fun bindTBSearchGuide() {
        //初始化广告
        ImageLoader.display(mIvGuide, SharedPrefs.getString("key_search_guide_img"))
        // The URL is read at tap time, so a later preference update applies without rebinding; an
        // empty or missing URL only logs the event.
        mIvGuide?.setOnClickListener {
            WlbStatisticHelper.onEvent("search_c_zy")
            val url = SharedPrefs.getString("key_search_guide_url")
            if (!TextUtils.isEmpty(url)) WebViewActivity.launchPage(ActivityTracker.getApplication(), null, url) //直接打开
        }
    }
    private fun bindPDDSearchGuide() {
        //初始化广告
        ImageLoader.display(mIvGuidePdd, SharedPrefs.getString("key_search_guide_img_pdd"))
        mIvGuidePdd?.setOnClickListener {
            WlbStatisticHelper.onEvent("search_c_zy_pdd")
            val url = SharedPrefs.getString("key_search_guide_url_pdd")
            if (!TextUtils.isEmpty(url)) WebViewActivity.launchPage(ActivityTracker.getApplication(), null, url) //直接打开
        }
    }


    private fun bindViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SearchVM::class.java)
        // The observer is tied to the fragment's lifecycle, and the isAdded check also skips
        // updates when the fragment has no host.
        mViewModel?.mHotwords?.observe(this, Observer { searchHotWordDataResource ->
            if (!isAdded)return@Observer
            if (searchHotWordDataResource?.data == null || searchHotWordDataResource.data?.list == null)
                return@Observer
            val data = searchHotWordDataResource.data?.list
            // A null or empty list keeps the previously stored hot words instead of wiping them.
            if (data == null || data.isEmpty()) return@Observer
            // Clearing first makes the save a full replacement rather than a merge.
            mSearchData.clearHotWords()
            mSearchData.saveHotWords(data)
            showLabels()
        })
    }

    private fun initData() {
        mViewModel?.getHotSearchWords()
    }

    private fun showLabels() {
        // Full rebuild: the history header and its labels are added first, then the hot header and
        // its labels. A section is left out when its list is null or empty, and null entries are
        // skipped.
        mSearchFlowLayout?.removeAllViews()
        //历史搜索
        val historyList = mSearchData.getHistory()
        if (historyList != null && !historyList.isEmpty()) {
            mSearchFlowLayout?.addView(mHistoryHeader)
            for (tag in historyList) {
                if (tag == null) continue
                val label = newHistoryLabel(tag)
                // Only history labels get these margins; hot labels keep the layout params from
                // their inflated layout.
                mSearchFlowLayout?.addView(label, getLayoutParams())
            }
        }
        //热搜词
        val hotList = mSearchData.getHotWords()
        if (hotList != null && !hotList.isEmpty()) {
            mSearchFlowLayout?.addView(mHotHeader)
            for (tag in hotList) {
                if (tag == null) continue
                val label = newHotLabel(tag)
                mSearchFlowLayout?.addView(label)
            }
        }
    }

    /**
     * A new instance is made per label so no two children share one params object; start and top
     * margins are both 10dp.
     */
    private fun getLayoutParams(): ViewGroup.LayoutParams {
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.marginStart = DisplayUtils.dipToPx(10f).toInt()
        layoutParams.topMargin = DisplayUtils.dipToPx(10f).toInt()
        return layoutParams
    }

    /**
     * TB shows only mIvGuide; any other platform shows only mIvGuidePdd. When the guide switch is
     * off, the parent is gone, so these changes are not seen.
     */
    override fun onTabClicked(platform: Goods.ItemType) {
        if (!isAdded)return
        if(platform == Goods.ItemType.TB){
            mIvGuidePdd?.visibility = View.GONE
            mIvGuide?.visibility = View.VISIBLE
            WlbStatisticHelper.onEvent("search_c_tb")
        }else{
            mIvGuidePdd?.visibility = View.VISIBLE
            mIvGuide?.visibility = View.GONE
            WlbStatisticHelper.onEvent("search_c_pdd")
        }
    }

    /**
     * Bound with type 0, which onRecordClick treats as a history label.
     */
    private fun newHistoryLabel(searchRecord: SearchRecord): SearchFlowLabel {
        val label = SearchFlowLabel(context)
        label.setBackgroundResource(R.drawable.search_flow_label_bg)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        label.setSingleLine()
        // Middle ellipsis keeps both the start and the end of a long query visible.
        label.ellipsize = TextUtils.TruncateAt.MIDDLE
        label.bind(searchRecord, this, 0)
        return label
    }

    /**
     * Bound with type 1 so taps go through the hot-word branch of onRecordClick.
     */
    private fun newHotLabel(searchRecord: SearchRecord): View? {
        val convertView = LayoutInflater.from(context)
            .inflate(R.layout.search_hot_label, mSearchFlowLayout, false)
        val picView = convertView?.findViewById<SimpleDraweeView>(R.id.icon)
        val textView = convertView?.findViewById<SearchFlowLabel>(R.id.text)
        // Without a picture URL the icon is hidden, so only the text takes space.
        if (TextUtils.isEmpty(searchRecord.picUrl)) {
            picView?.visibility = View.GONE
        } else {
            ImageLoader.displayAnimated(picView, searchRecord.picUrl)
        }
        textView?.bind(searchRecord, this, 1)
        convertView?.tag = searchRecord
        return convertView
    }

    private fun inflateHeaders() {
        // Inflated only once, so the same header view is reused across rebuilds.
        // A recreated view gets the cached headers after they leave the previous layout.
        (mHistoryHeader?.parent as? ViewGroup)?.removeView(mHistoryHeader)
        (mHotHeader?.parent as? ViewGroup)?.removeView(mHotHeader)
        if (mHistoryHeader == null) {
            mHistoryHeader =
                LayoutInflater.from(context).inflate(R.layout.search_flow_header, mSearchFlowLayout, false) as SearchFlowHeader?
            mHistoryHeader?.bind(SearchRecord(0, "历史搜索"), true)
            // The header view is kept across view rebuilds, so the tap handler checks isAdded
            // before clearing history and redrawing.
            mHistoryHeader?.setListener { if (isAdded) {
                WlbStatisticHelper.onEvent("search_C_delete")
                mSearchData.clearHistory()
                showLabels()
            }}
        }
        if (mHotHeader == null) {
            mHotHeader =
                LayoutInflater.from(context).inflate(R.layout.search_flow_header, mSearchFlowLayout, false) as SearchFlowHeader?
            mHotHeader?.bind(SearchRecord(0, getString(R.string.text_hot_search)), false)
        }
    }

    /**
     * Type 0 is always forwarded. For type 1, a record with typeFlag 0 is forwarded as a plain
     * search, and any other flag lets the record handle itself. A null record with type 1 fails
     * the flag check and dealClick is skipped.
     */
    override fun onRecordClick(record: SearchRecord?, type: Int) {
        if (ActivityUtils.isUnusable(activity)) return
        if (type == 0) {
            mListener?.onLabelClick(record, type)
        } else {
            if (record?.typeFlag == 0) {
                mListener?.onLabelClick(record, type)
            } else {
                record?.dealClick()
            }
        }
    }

    fun setLabelClickListener(listener: LabelClickListener?) {
        this.mListener = listener
    }

    /**
     * The word is stored even when the fragment is not added; the layout is redrawn only when
     * added, and otherwise the next onViewCreated shows it.
     */
    fun insertHistoryLabel(searchWord: String?) {
        mSearchData.addHistory(searchWord)
        if (isAdded) showLabels()
    }

    interface LabelClickListener {
        fun onLabelClick(record: SearchRecord?, type: Int)
    }

    /**
     * Returns null until the view is created and the tab bar is found.
     */
    fun getCurrentPlatform():Goods.ItemType?{
        return mTabLayout?.mCurrentPlatform
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared before the reference is dropped so the layout releases its children.
        mSearchFlowLayout?.clearViews()
        mSearchFlowLayout = null
    }

    companion object {
        /**
         * Takes no arguments; all state comes from preferences, the history store and the view
         * model.
         */
        fun newInstance(): SearchFragment = SearchFragment()
    }

}
