/*
 * shareWithShareData replaces mShareData on every call and keeps the last non-empty tag in
 * mStatistic. A type at or below 0 goes to the dialog, which is built once; any other type goes
 * straight to share. share stores the type, and doShareAction maps it and hands the link, icon,
 * title and content to ShareHelper.shareToPlatform.
 */
package com.torvivik.webview

import android.app.Activity
import com.torvivik.bean.ShareData
import com.torvivik.collect.ShareHelper
import com.torvivik.common.ActivityUtils
import com.torvivik.home.view.ShareDialog
import com.torvivik.statistic.WlbStatisticHelper

/**
 * A web page's share through the JS bridge (the WebViewShareListener of BaseWebViewFragment and WebViewActivity):
 * the page's share data goes to the app's share dialog, or straight to the share of the given type.
 */
class WebViewShareHelper(private val activity: Activity?) : WebViewShareListener {
    /**
     * Replaced on every call, so a pick from the dialog shares the latest page's data.
     */
    private var mShareData: ShareData? = null
    private var mShareDialog: ShareDialog? = null
    /**
     * The type last asked for; doShareAction reads it.
     */
    private var mShareType = 0
    /**
     * The tag kept across calls; the dialog's counting events use it.
     */
    private var mStatistic: String? = null

    override fun shareWithType(type: Int) {

    }

    override fun shareWithShareData(type: Int, title: String?, content: String?, icon: String?, url: String?, statistic: String?) {
        // A new object each time, so no field from an earlier share carries over.
        mShareData = ShareData()
        mShareData?.title = title
        mShareData?.content = content
        mShareData?.icon = icon
        mShareData?.link = url
        // An empty tag keeps the previous one rather than clearing it.
        if (!statistic.isNullOrEmpty()) {
            this.mStatistic = statistic
        }
        // A type of 0 or below lets the user pick from the dialog. mShareData was just set, so
        // share() goes straight to doShareAction.
        if (type <= 0) {
            showShareDialog()
        } else {
            share(type)
        }
    }

    private fun showShareDialog() {
        // Returns without showing anything when ActivityUtils.isUnusable reports the activity.
        if (ActivityUtils.isUnusable(activity)) {
            return
        }
        // The dialog and its listener are built once and reused on later shares.
        if (mShareDialog == null) {
            mShareDialog = ShareDialog(activity)
            mShareDialog?.setListener(object : ShareDialog.ShareSelectListener {
                override fun onSelected(type: Int) {
                    // The dialog closes before the share starts.
                    mShareDialog?.dismiss()
                    // Only types 1 and 2 are counted. For example, tag "home" with type 1 sends
                    // "share_c_friend_home".
                    if (!mStatistic.isNullOrEmpty()) {
                        when (type) {
                            1 -> {
                                WlbStatisticHelper.onEvent("share_c_friend_" + mStatistic)
                            }
                            2 -> {
                                WlbStatisticHelper.onEvent("share_c_wechat_" + mStatistic)
                            }
                        }
                    }
                    share(type)
                }
            })
            mShareDialog?.setItemVisibility(false, false, true, true)
        }
        // Every call shows the same dialog again.
        mShareDialog?.showSafely()
    }

    private fun share(type: Int) {
        // Stored before the branch so that doShareAction reads this call's type.
        mShareType = type
        if (mShareData != null) {
            doShareAction()
        } else {
            getShareData()
        }
    }

    /**
     * 执行分享动作
     */
    private fun doShareAction() {
        // Only 1 and 2 pass through. Any other type is sent as -1.
        var type = -1
        when (mShareType) {
            1 -> {
                type = 1
            }
            2 -> {
                type = 2
            }
        }
        if (mShareData != null) {
            ShareHelper.shareToPlatform(mShareData?.link, mShareData?.icon, mShareData?.title,
                    mShareData?.content, type)
        }
    }

    /**
     * 分享数据缺失
     */
    private fun getShareData() {
    }
}
