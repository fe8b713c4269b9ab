/*
 * Builds the earn page's top tab bar and its pager from a JSON tab list saved in shared
 * preferences. Entries that cannot be shown are filtered out, and a single hot-goods tab is used
 * when none remain. onCreateView must call initView, initTabData and setViewPagerData in that
 * order, because the adapter and the tab views read mTabs and the ViewPager found earlier.
 * Selecting a page sends a statistic event chosen by the tab's type. A lone tab gets plain styling
 * and no strip background.
 */
package com.torvivik.earn

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.torvivik.R
import com.torvivik.base.BaseFragment
import com.torvivik.base.tab.TabList
import com.torvivik.bean.EarnTopTabModel
import com.torvivik.common.JsonUtils
import com.torvivik.common.SharedPrefs
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.StatusBarUtil

/**
 * 赚钱页。
 * 1、初始化 Top Tab 栏：爆款商品页、公众号素材页等
 */

class EarnFragment : BaseFragment() {
    private var mTabLayout: SmartTabLayout? = null
    private var mViewPager: ViewPager? = null
    /**
     * initTabData replaces this list, and the adapter and tab provider read it at call time, so
     * they see the replacement.
     */
    private var mTabs = TabList<EarnTab>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater?.inflate(R.layout.fragment_earn_page, container, false)
        StatusBarUtil.addStatusBarPadding(contentView?.findViewById(R.id.view_status))
        initView(contentView)
        initTabData()
        setViewPagerData(inflater)
        return contentView
    }


    fun initView(contentView: View?) {
        mViewPager = contentView?.findViewById(R.id.content_container)
        mTabLayout = contentView?.findViewById(R.id.tab_container)

        // Only page selection matters here; each selected position is passed to reportEvent.
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                reportEvent(position)
            }
        })

    }


    private fun setViewPagerData(inflater: LayoutInflater?) {
        mViewPager?.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mTabs.getFragment(position)
            }

            override fun getCount(): Int {
                return mTabs.count
            }
        }
        // With one tab, the strip background is removed, and createTabView below also strips that
        // tab's selection styling.
        if (mTabs.count == 1) {
            mTabLayout?.setBackground(null)
        }

        mTabLayout?.setCustomTabView(object : SmartTabLayout.TabProvider {
            override fun createTabView(container: ViewGroup?, position: Int, adapter: PagerAdapter?): View? {
                val rootView = inflater?.inflate(R.layout.layout_earn_select_tab, container, false)
                val tab = rootView?.findViewById<TextView>(R.id.tv_tab)
                // The bounds check stops a position past the list from being looked up; such a tab
                // keeps its layout's default text.
                if (mTabs.count > position && tab != null) {
                    val tabEperfs = mTabs.getTab(position)
                    val title = tabEperfs?.mTabModel?.title
                    tab.text = title
                }
                if (mTabs.count == 1) {
                    tab?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tab?.setTextColor(resources.getColor(R.color.color_tabtv_normal))
                    tab?.background = null
                }
                return rootView
            }

        })
        mTabLayout?.setViewPager(mViewPager)
        // This keeps up to two pages on each side of the current one alive instead of the pager's
        // default of one.
        mViewPager?.offscreenPageLimit = 2
    }


    private fun initTabData() {
        mTabs = TabList<EarnTab>()
        val earnTopTabStr = SharedPrefs.getString("key_earnpage_top_tab", "")
        var earnTopTabList = JsonUtils.parseArray(earnTopTabStr, EarnTopTabModel::class.java)
        // H5 tabs need both a url and a title, and other types need only a title. For example,
        // type 3 with an empty url is dropped, while type 1 with a title is kept. A null entry
        // fails both branches: the second passes the type check but has a null title.
        earnTopTabList = earnTopTabList?.filter { tabModel ->
            (tabModel != null && tabModel.type == EarnTab.TYPE_H5_PAGE
                    && !TextUtils.isEmpty(tabModel.url)
                    && !TextUtils.isEmpty(tabModel.title))
                    || (tabModel?.type != EarnTab.TYPE_H5_PAGE && !TextUtils.isEmpty(tabModel?.title))
        }

        // This covers both a parse that yields null and a filter that leaves nothing. The fallback
        // is recorded as an error event.
        if (earnTopTabList == null || earnTopTabList.isEmpty()) {
            earnTopTabList = initDefaultTab()
            WlbStatisticHelper.onEvent("earn_top_tab_error")
        }
        earnTopTabList.forEach { earnTopTabModel ->
            val earnTab = EarnTab()
            earnTab.mTabModel = earnTopTabModel
            mTabs.addTab(earnTab)
        }
    }

    private fun initDefaultTab(): MutableList<EarnTopTabModel> {
        val earnTopTabModelList = mutableListOf<EarnTopTabModel>()
        // The url is empty because the hot-goods tab never reads it in EarnTab.createFragment.
        earnTopTabModelList.add(EarnTopTabModel(EarnTab.TYPE_HOT_GOODS,
                getString(R.string.earnpage_hotgoods_default_text), ""))
        return earnTopTabModelList
    }

    private fun reportEvent(position: Int) {
        // Out-of-range positions are ignored, and in the when below, types other than the three
        // listed send no event.
        if (mTabs.count > position) {
            val type = mTabs.getTab(position).mTabModel?.type
            when (type) {
                EarnTab.TYPE_HOT_GOODS -> WlbStatisticHelper.onEvent("zhuanqian_baokuan_c")
                EarnTab.TYPE_PUBLIC_MATERIAL -> WlbStatisticHelper.onEvent("zhuanqian_xuanchuan_c")
                EarnTab.TYPE_H5_PAGE -> WlbStatisticHelper.onEvent("zhuanqian_shangxueyuan_c")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
