/*
 * Shows words related to a search term in a SearchAssocHttpListView and reports the word the user
 * taps. A host refreshes the list with updateSearchWord and registers a KeywordCallback through
 * setRelatedKeywordsClickListener. A tapped word is passed to that callback, and the list is then
 * reset with an empty search. Each call that touches the list does nothing while the fragment is
 * not added.
 */
package com.torvivik.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.base.BaseFragment
import com.torvivik.bean.Goods
import com.torvivik.search.KeywordCallback
import com.torvivik.search.SearchAssocHttpListView

/**
 *
 * 描    述： 关联查询词语
 */
class RelatedKeywordsFragment : BaseFragment() {

    /**
     * Looked up in onViewCreated and set back to null in onDestroy, so calls outside that window
     * do nothing.
     */
    private var mRelatedSearchWords: SearchAssocHttpListView? = null
    //当前用户选择的查询平台
    var mCurrentPlatform: Goods.ItemType? = Goods.ItemType.TB

    private var mRelatedKeywordsListener: KeywordCallback? = null

    companion object {
        fun newInstance(): RelatedKeywordsFragment {
            return RelatedKeywordsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_related_search_words, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRelatedSearchWords = view?.findViewById(R.id.root)
        mRelatedSearchWords?.setItemClickListener(object : KeywordCallback {
            override fun onKeyword(key: String?) {
                // Ignores taps that arrive after the fragment has been detached.
                if (isAdded) {
                    mRelatedKeywordsListener?.onKeyword(key)
                    clearSearchWords()
                }
            }
        })
    }

    fun setRelatedKeywordsClickListener(listener: KeywordCallback?) {
        this.mRelatedKeywordsListener = listener
    }

    /**
     * 更新keyword
     */
    fun updateSearchWord(searchWord: String?) {
        if (isAdded) {
            mRelatedSearchWords?.search(searchWord, true)
        }
    }

    /**
     * 当前选择的平台
     */
    fun changeSearchPlatform(platform: Goods.ItemType?) {
        this.mCurrentPlatform = platform
    }

    /**
     * 清空搜索词
     */
    fun clearSearchWords() {
        if (isAdded) {
            // Passes userVisibleHint in the slot where updateSearchWord passes true.
            mRelatedSearchWords?.search("", userVisibleHint)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed and the view is released before the reference is dropped.
        mRelatedSearchWords?.removeAllViews()
        mRelatedSearchWords?.release()
        mRelatedSearchWords = null
    }
}
