/*
 * Turns one tab model into the page shown under it, picking the fragment by the model's type; H5
 * tabs get a web view that loads the model's url.
 */
package com.torvivik.earn

import android.support.v4.app.Fragment
import com.torvivik.base.tab.TabItem
import com.torvivik.bean.EarnTopTabModel
import com.torvivik.share.material.ui.MaterialFragment
import com.torvivik.share.money.ui.ShareMoneyFragment
import com.torvivik.webview.WebViewFragment

class EarnTab : TabItem() {
    var mTabModel: EarnTopTabModel? = null

    override fun createFragment(): Fragment? {
        var fragment: Fragment? = null
        // A null model or an unmatched type leaves the result null.
        when (mTabModel?.type) {
            TYPE_HOT_GOODS -> {
                fragment = ShareMoneyFragment()
            }
            TYPE_PUBLIC_MATERIAL -> {
                fragment = MaterialFragment()
            }
            TYPE_H5_PAGE -> {
                fragment = WebViewFragment.newInstance(mTabModel?.url)
            }
            else -> {
            }
        }
        return fragment
    }

    /**
     * These values are compared against EarnTopTabModel.type when filtering, creating and
     * reporting tabs.
     */
    companion object {
        const val TYPE_HOT_GOODS = 1
        const val TYPE_PUBLIC_MATERIAL = 2
        const val TYPE_H5_PAGE = 3
    }
}
