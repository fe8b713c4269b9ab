/*
 * Horizontal bar of equally weighted tabs, one per string in a resource array, where index 0 means
 * TB and every other index means PDD. mCurrentPlatform holds the chosen platform. User clicks go
 * through onClick, and code-driven changes go through setCurrentSelectedTab. Both mark the
 * matching child selected and tell the listener. Tabs are built during construction, before a
 * listener can be set, so the first selection notifies nobody.
 */
package com.torvivik.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvivik.R
import com.torvivik.bean.Goods

class TabLayout : LinearLayout, View.OnClickListener{

    private var mPageTitles: Array<String>? = null
    private var mOnTabClickListener: OnTabClickListener? = null

    var mCurrentPlatform = Goods.ItemType.TB
    private var POS_TB = 0
    private val POS_PDD = 1

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        setBackgroundResource(R.color.white)
        orientation = HORIZONTAL
        // The array's length sets how many tabs exist.
        mPageTitles = context.resources.getStringArray(R.array.title_search_result)
        setTitles()
    }

    private fun setTitles() {
        // Missing or empty titles leave the bar with no children.
        if (mPageTitles == null || mPageTitles!!.size == 0) return
        removeAllViews()
        for (title in mPageTitles!!) {
            val child = createNewTab(title)
            child?.setOnClickListener(this)
            addView(child)
        }
        setState()
    }

    private fun setState() {
        if (mCurrentPlatform === Goods.ItemType.TB) {
            setSelectedTabAt(POS_TB)
        } else {
            setSelectedTabAt(POS_PDD)
        }
    }

    private fun createNewTab(label: String): View? {
        val child: View? =
            LayoutInflater.from(context).inflate(R.layout.item_tab_search, this, false)
        val labelView: TextView? = child?.findViewById(R.id.text)
        labelView?.text = label
        // Zero width with weight 1 splits the width evenly; with two titles, each tab gets half.
        val lp = LayoutParams(0, LayoutParams.MATCH_PARENT)
        lp.width = 0
        lp.weight = 1f
        child?.layoutParams = lp
        return child
    }

    override fun onClick(v: View?) {
        var count = this.childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child === v) {
                child?.isSelected = true
                val tmp: Goods.ItemType = getPlatform(i)
                // Re-clicking the current platform's tab returns here without notifying the
                // listener, and children after it are not visited.
                if (mCurrentPlatform === tmp) {
                    return
                }
                mCurrentPlatform = tmp
                mOnTabClickListener?.onTabClicked(mCurrentPlatform)
            } else {
                child?.isSelected = false
            }
        }
    }

    /**
     * Any index other than POS_TB, such as 1 or 2, maps to PDD.
     */
    private fun getPlatform(i: Int):Goods.ItemType {
        if(i == POS_TB) return Goods.ItemType.TB
        else return Goods.ItemType.PDD
    }

    fun setCurrentSelectedTab(platform: Goods.ItemType?) {
        // A null or unchanged platform is ignored. Otherwise setState reselects the tab, and
        // setSelectedTabAt notifies the listener.
        if (platform != null && mCurrentPlatform != platform) {
            mCurrentPlatform = platform
            setState()
        }
    }

    private fun setSelectedTabAt(pos: Int) {
        val count = this.childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (i == pos) {
                // Notifies for the chosen position without comparing it to the previous platform,
                // unlike onClick.
                mOnTabClickListener?.onTabClicked(getPlatform(pos))
                child?.isSelected = true
            } else {
                child?.isSelected = false
            }
        }
    }

    fun setOnTabClickListener(listener: OnTabClickListener) {
        mOnTabClickListener = listener
    }

    interface OnTabClickListener {

        fun onTabClicked(platform: Goods.ItemType)

    }
}
