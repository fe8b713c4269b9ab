/*
 * Supplies the update SDK's loading dialog: the SDK inflates the layout, hands its root to
 * bindContentView, and then toggles the progress view through startLoading and stopLoading until
 * destory drops it.
 */
package com.torvivik.update

import android.view.View
import com.example.moduleupdate.R
import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker

/**
 * 检测更新与下载时的加载框
 */
class LoadingDialogMaker : ILoadingDialogMaker {
    private var loadingView: View? = null

    override fun getContentViewId(): Int {
        return R.layout.update2345_dialog_loading
    }

    override fun bindContentView(parentView: View?) {
        // A null parentView, or a layout without that id, leaves loadingView null; start and stop
        // then do nothing.
        loadingView = parentView?.findViewById(R.id.pb_update_loading)
    }

    override fun startLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    override fun stopLoading() {
        loadingView?.visibility = View.GONE
    }

    override fun destory() {
        loadingView = null
    }
}
