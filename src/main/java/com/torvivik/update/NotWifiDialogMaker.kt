/*
 * Supplies the update SDK's dialog shown before downloading without Wi-Fi. The SDK inflates the
 * layout, binds it here, and then reads the confirm and cancel views, presumably to attach its own
 * actions; destory drops them.
 */
package com.torvivik.update

import android.view.View
import android.widget.TextView
import com.example.moduleupdate.R
import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker

/**
 * 非 Wi-Fi 下载提示框的布局与按钮
 */
class NotWifiDialogMaker : INotWifiDialogMaker {
    private var confirmView: TextView? = null
    private var cancelView: View? = null

    override fun getContentViewId(): Int {
        return R.layout.update2345_dialog_not_wifi
    }

    override fun bindContentView(parentView: View?) {
        // With a null parentView both getters return null until bindContentView is called again
        // with a real view.
        confirmView = parentView?.findViewById<TextView>(R.id.bt_confirm_download)
        cancelView = parentView?.findViewById<View>(R.id.bt_cancel_download)
    }

    override fun getConfirmView(): TextView? {
        return confirmView
    }

    override fun getCancelView(): View? {
        return cancelView
    }

    override fun destory() {
        confirmView = null
        cancelView = null
    }
}
