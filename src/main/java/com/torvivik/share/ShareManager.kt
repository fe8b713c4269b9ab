/*
 * Shares one or several local images. A single path, or any call to sharePic, is passed to
 * ShareHelper.shareLink. Two or more paths are cut to nine and then split by platform: platform 1
 * sends them straight into the WeChat image share screen, and platform 2 opens
 * WeChatMomentMultiPicDialog, whose buttons share the first image or just launch WeChat. The held
 * activity and the current dialog are the shared state; onDestroy clears both, so it belongs after
 * every other call.
 */
package com.torvivik.share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import com.torvivik.R
import com.torvivik.collect.ShareHelper
import com.torvivik.common.ActivityUtils
import com.torvivik.common.PackageUtils2
import com.torvivik.os.ActivityTracker
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.ToastUtil
import com.share.ShareCallback
import java.io.File

/**
 * <p>分享</p>
 */
class ShareManager(activity: Activity?) {
    private var mActivity: Activity? = activity
    private var mWeChatMomentMultiPicDialog: WeChatMomentMultiPicDialog? = null

    /**
     * A null platform or an empty list gives a failure toast. Exactly one path is shared with no
     * callback. With 12 paths and platform 1, the first 9 go to shareMultiPicToMoment. Several
     * paths with any platform other than 1 or 2 do nothing.
     */
    fun shareMultiPic(imgPaths: List<String?>?, platform: Int?) {
        if (platform == null || (imgPaths.isNullOrEmpty())) {
            ToastUtil.showShortToast(R.string.share_fail)
            return
        }
        if (1 == imgPaths.size) {
            val imgPath = imgPaths.first()
            ShareHelper.shareLink(ActivityTracker.getApplication(), imgPath, platform, null)
        } else {
            // take(9) keeps the first nine paths in order and leaves shorter lists unchanged.
            val multiImgPaths = imgPaths.take(9)
            when (platform) {
                1 -> shareMultiPicToMoment(multiImgPaths)
                2 -> showMultiPicDialog(multiImgPaths)
            }
        }
    }

    fun sharePic(imgPath: String?, platform: Int?, callback: ShareCallback) {
        // On this early return only a toast is shown, and the callback is never invoked.
        if (TextUtils.isEmpty(imgPath) || platform == null) {
            ToastUtil.showShortToast(R.string.share_fail)
            return
        }
        ShareHelper.shareLink(ActivityTracker.getApplication(), imgPath, platform, callback)
    }

    private fun showMultiPicDialog(imgPaths: List<String?>?) {
        if (ActivityUtils.isUnusable(mActivity) || imgPaths.isNullOrEmpty()) {
            return
        }
        // Dismissing the previous dialog first means only one dialog is tracked and shown at a
        // time.
        mWeChatMomentMultiPicDialog?.dismiss()
        // create returns null for a null activity, and then the ?. calls below skip setup and
        // show.
        mWeChatMomentMultiPicDialog = WeChatMomentMultiPicDialog.create(mActivity)
        mWeChatMomentMultiPicDialog?.setWeChatMomentDialogClickListener(object : IWeChatMomentDialogClickListener {
            override fun onCloseClick() {
            }

            override fun onSingleClick() {
                if (ActivityUtils.isUnusable(mActivity)) {
                    return
                }
                WlbStatisticHelper.onEvent("zhuanqian_duotu_c_dantu")
                if (imgPaths.isNullOrEmpty()) {
                    ToastUtil.showShortToast(R.string.share_fail)
                    return
                }
                // The list captured at dialog creation is reused, and only its first image is
                // shared, always with platform 2.
                val imgPath = imgPaths.first()
                ShareHelper.shareLink(ActivityTracker.getApplication(), imgPath, 2, null)
            }

            override fun onMultiClick() {
                WlbStatisticHelper.onEvent("zhuanqian_duotu_c_duotu")
                // Multi mode sends no images; it only brings WeChat to the front.
                jumpToWeChat()
            }
        })
        // Outside taps cannot cancel the dialog, so it closes only through its buttons or its
        // overridden back handling, each of which reports to the listener first.
        mWeChatMomentMultiPicDialog?.setCancelable(false)
        mWeChatMomentMultiPicDialog?.show()
    }

    private fun jumpToWeChat() {
        if (ActivityUtils.isUnusable(mActivity)) {
            return
        }
        if (!PackageUtils2.isWechatInstalled()) {
            ToastUtil.showShortToast(R.string.not_install_we_chat)
            return
        }
        try {
            val packageManager = mActivity?.packageManager
            val intent = packageManager?.getLaunchIntentForPackage("com.tencent.mm")
            // The launch intent can still be null even after the install check passes, so both
            // cases show the same toast.
            if (intent == null) {
                ToastUtil.showShortToast(R.string.not_install_we_chat)
                return
            }
            // Starting from a non-activity path would need a new task; the flag also opens WeChat
            // in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mActivity?.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.showShortToast(R.string.not_install_we_chat)
        }
    }

    private fun shareMultiPicToMoment(imgPaths: List<String?>?) {
        if (ActivityUtils.isUnusable(mActivity) || imgPaths.isNullOrEmpty()) {
            ToastUtil.showLongToast(R.string.share_fail)
            return
        }
        if (!PackageUtils2.isWechatInstalled()) {
            ToastUtil.showLongToast(R.string.not_install_we_chat)
            return
        }
        val uris = ArrayList<Uri>()
        for (imgPath in imgPaths) {
            // Null, empty and missing paths are skipped silently; the whole share fails only if
            // none remain.
            if (imgPath == null || TextUtils.isEmpty(imgPath)) {
                continue
            }
            val file = File(imgPath)
            if (!file.exists()) {
                continue
            }
            var uri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Insert the image into the media store to obtain a content uri
                uri = mActivity?.let {
                    MediaStore.Images.Media.insertImage(it.contentResolver, file.absolutePath, file.name, null)?.let { path -> Uri.parse(path) }
                }
            } else {
                uri = Uri.fromFile(file)
            }
            if (uri != null) {
                uris.add(uri)
            }
        }
        if (uris.isEmpty()) {
            ToastUtil.showLongToast(R.string.share_fail)
            return
        }
        try {
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            // The explicit component sends the intent straight to WeChat's share activity. If that
            // activity is absent, startActivity throws, and the catch logs a statistics event.
            val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            intent.component = comp
            intent.type = "image/*"
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            mActivity?.startActivity(intent)
        } catch (e: Exception) {
            WlbStatisticHelper.onEvent("wechat_share_multigraph_error")
            ToastUtil.showLongToast(R.string.not_install_we_chat)
        }
    }

    fun onDestroy() {
        // Clearing the activity makes later calls to the share methods return early.
        mActivity = null
        mWeChatMomentMultiPicDialog?.dismiss()
        mWeChatMomentMultiPicDialog?.onDestroy()
        mWeChatMomentMultiPicDialog = null
    }
}
