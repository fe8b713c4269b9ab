/*
 * Hosts two search result lists, one for TB goods and one for PDD goods, in one container and
 * switches between them from a tab bar. A search stores the words and a new timestamp, then runs
 * only on the list for the requested platform. When the user later switches tabs, the list now
 * shown reruns the stored words only if its last search time differs from that timestamp. Item
 * clicks and task completions from either list are passed on to the listeners registered here.
 */
package com.torvivik.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.base.BaseFragment
import com.torvivik.bean.Goods
import com.torvivik.search.TabLayout
import com.torvivik.statistic.WlbStatisticHelper

class SearchResultContainerFragment : BaseFragment(), TabLayout.OnTabClickListener, SearchResultFragment.TaskListener {
    private var tabLayout: TabLayout? = null
    private var tbSearchResultFragment: SearchResultFragment? = null
    private var pddSearchResultFragment: SearchResultFragment? = null
    private var itemClickListener: OnGoodsItemClickListener? = null
    private var taskListener: SearchResultFragment.TaskListener? = null
    private var searchWords: String? = null
    /**
     * Shared token for the current search that each list's last search time is compared against;
     * it starts at construction time, so a tab switch before any search() call can rerun with
     * searchWords still null.
     */
    private var searchTime = System.currentTimeMillis()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_search_result_container, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view?.findViewById(R.id.tabLayout)
        tabLayout?.setOnTabClickListener(this)
        addFragments()
    }

    /**
     * Each list is created only once and added only if not yet added, so a repeated onViewCreated
     * reuses the existing lists; the TB list is then shown and the PDD list hidden.
     */
    private fun addFragments() {
        if (tbSearchResultFragment == null) {
            tbSearchResultFragment = SearchResultFragment.newInstance(Goods.ItemType.TB)
            // Each list's listener tags the item with its own platform before forwarding it and
            // logs a platform-specific event.
            tbSearchResultFragment?.setOnItemClickListener(object : SearchResultFragment.OnResultItemClickListener {
                override fun onItemClick(item: Goods, fromGuessLike: Boolean) {
                    itemClickListener?.onGoodsItemClick(item, fromGuessLike, Goods.ItemType.TB)
                    WlbStatisticHelper.onEvent("searchresult_c_tb")
                }
            })
            // Both lists report completed tasks here, and onAchieveTask relays them outward.
            tbSearchResultFragment?.setTaskListener(this)
        }
        if (pddSearchResultFragment == null) {
            pddSearchResultFragment = SearchResultFragment.newInstance(Goods.ItemType.PDD)
            pddSearchResultFragment?.setOnItemClickListener(object : SearchResultFragment.OnResultItemClickListener {
                override fun onItemClick(item: Goods, fromGuessLike: Boolean) {
                    itemClickListener?.onGoodsItemClick(item, fromGuessLike, Goods.ItemType.PDD)
                    WlbStatisticHelper.onEvent("searchresult_c_pdd")
                }
            })
            pddSearchResultFragment?.setTaskListener(this)
        }

        val transaction = fragmentManager.beginTransaction()
        if (tbSearchResultFragment?.isAdded != true)
            transaction.add(R.id.fragmentContainer, tbSearchResultFragment)
        if (pddSearchResultFragment?.isAdded != true)
            transaction.add(R.id.fragmentContainer, pddSearchResultFragment)
        transaction.hide(pddSearchResultFragment)
                .show(tbSearchResultFragment)
                .commitAllowingStateLoss()
    }

    /**
     * Ignored while detached; every call takes a fresh timestamp even for the same words, so the
     * other list reruns it on its next tab switch.
     */
    fun search(searchWord: String?, type: Goods.ItemType?) {
        if (isAdded) {
            searchWords = searchWord
            searchTime = System.currentTimeMillis()
            tabLayout?.setCurrentSelectedTab(type)
            // No type given searches on TB; other platforms besides TB and PDD do nothing
            when (type) {
                Goods.ItemType.TB, null -> tbSearchResultFragment?.search(searchWord, searchTime)
                Goods.ItemType.PDD -> pddSearchResultFragment?.search(searchWord, searchTime)
                else -> {
                }
            }
        }
    }

    /**
     * Null until the view is created.
     */
    fun getCurrentPlatform() = tabLayout?.mCurrentPlatform


    fun setTaskListener(listener: SearchResultFragment.TaskListener?) {
        this.taskListener = listener
    }

    companion object {
        fun newInstance() = SearchResultContainerFragment()
    }

    fun setOnItemClickListener(onItemClickListener: OnGoodsItemClickListener?) {
        itemClickListener = onItemClickListener
    }

    interface OnGoodsItemClickListener {
        fun onGoodsItemClick(item: Goods, fromGuessLike: Boolean, platform: Goods.ItemType)
    }

    override fun onTabClicked(platform: Goods.ItemType) {
        if (isAdded)
            changeFragmentAndSearch(platform)
    }

    override fun onAchieveTask() {
        taskListener?.onAchieveTask()
    }

    /**
     * Any platform other than TB selects the PDD list.
     */
    private fun changeFragmentAndSearch(type: Goods.ItemType) {
        if (type == Goods.ItemType.TB) {
            fragmentManager.beginTransaction()
                    .show(tbSearchResultFragment)
                    .hide(pddSearchResultFragment)
                    .commitAllowingStateLoss()
            trySearch(tbSearchResultFragment)
        } else {
            fragmentManager.beginTransaction()
                    .hide(tbSearchResultFragment)
                    .show(pddSearchResultFragment)
                    .commitAllowingStateLoss()
            trySearch(pddSearchResultFragment)
        }
    }

    private fun trySearch(fragment: SearchResultFragment?) {
        val lastTime = fragment?.getLastSearchTime()
        // Example: search("shoes", TB) at time 5000 runs on the TB list; switching to PDD finds a
        // different last time and reruns "shoes" there, while switching back skips TB if it
        // reports 5000.
        if (shouldReSearch(lastTime))
            fragment?.search(searchWords, searchTime)
    }

    /**
     * A null last time also counts as different, so it always triggers a search.
     */
    private fun shouldReSearch(lastSearchTime: Long?) = lastSearchTime != searchTime

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
