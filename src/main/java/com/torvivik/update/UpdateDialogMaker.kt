/*
 * Holds the views of one update dialog layout for an IUpgradeDialogMaker caller. getContentViewId
 * names the layout to inflate, and bindContentView looks up the cancel, confirm, version, log,
 * ignore and download-finished views in the inflated parent and caches them in fields. The getters
 * then return those cached references. They return null before bindContentView runs, after
 * destory, or when an id is absent from the layout. Call bindContentView after inflation and
 * before reading any view.
 */
package com.torvivik.update

import android.view.View
import android.widget.TextView
import com.example.moduleupdate.R
import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker

class UpdateDialogMaker : IUpgradeDialogMaker {
    /**
     * 取消View
     */
    private var cancelView: View? = null

    /**
     * 确认View
     */
    private var confirmView: TextView? = null

    /**
     * 版本号View
     */
    private var titleView: TextView? = null

    /**
     * 更新日志View
     */
    private var contentView: TextView? = null

    /**
     * 忽略该版本 View
     */
    private var ignoreVersionView: View? = null

    /**
     * 下载完成
     */
    private var downloadFinish: View? = null


    override fun getContentView(): TextView? {
        return contentView
    }

    override fun getCancelView(): View? {
        return cancelView
    }

    override fun getConfirmView(): TextView? {
        return confirmView
    }

    override fun getContentViewId(): Int {
        return R.layout.update2345_dialog_update_auto
    }

    /**
     * Every lookup goes through a null-safe call, so a null parentView leaves all six fields null.
     * An id that is not in the layout leaves only that field null.
     */
    override fun bindContentView(parentView: View?) {
        cancelView = parentView?.findViewById<View>(R.id.bt_cancel_update)
        confirmView = parentView?.findViewById<TextView>(R.id.bt_confirm_update)
        titleView = parentView?.findViewById<TextView>(R.id.tv_version_code)
        contentView = parentView?.findViewById<TextView>(R.id.tv_update_log)
        ignoreVersionView = parentView?.findViewById<View>(R.id.tv_ignore_this_version)
        downloadFinish = parentView?.findViewById<View>(R.id.tv_download_finish)
    }

    override fun getVersionTiTleView(): TextView? {
        return titleView
    }

    override fun getIgnoreVersionView(): View? {
        // Getting this view also makes it visible, so each call to this getter shows the
        // ignore-version option.
        ignoreVersionView?.setVisibility(View.VISIBLE)
        return ignoreVersionView
    }

    override fun getDownloadFinishView(): View? {
        return downloadFinish
    }

    /**
     * Drops every cached view so this maker keeps no reference to the dialog after it is gone. The
     * getters return null until bindContentView runs again.
     */
    override fun destory() {
        cancelView = null
        confirmView = null
        titleView = null
        contentView = null
        ignoreVersionView = null
        downloadFinish = null
    }

    /**
     * Always null, so this maker supplies no separate confirm text.
     */
    override fun getFreeFlowConfirmContent(): String? {
        return null
    }
}
