/*
 * Shows a three-button dialog (single, multi, close). Each button reports to the listener and then
 * dismisses. Instances come only from create, which returns null for a null context. Views are
 * built in onCreate, so a listener set before show is in place by the first click. onDestroy
 * releases the context, listener and inflater but does not dismiss, so ShareManager dismisses
 * first.
 */
package com.torvivik.share

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torvivik.R
import com.torvivik.os.ActivityTracker
import com.torvivik.view.ActivityDialog

/**
 * <p>微信朋友圈多图分享弹窗</p>
 */
class WeChatMomentMultiPicDialog private constructor(context: Context?) : ActivityDialog(context, R.style.PopupDialogNormal) {
    private var mSimpleTv: TextView? = null
    private var mMultiTv: TextView? = null
    private var mCloseIv: ImageView? = null
    private var mClickListener: IWeChatMomentDialogClickListener? = null
    private var mInflater: LayoutInflater? = null

    companion object {
        @JvmStatic
        fun create(context: Context?): WeChatMomentMultiPicDialog? {
            return if (context != null) {
                WeChatMomentMultiPicDialog(context)
            } else null
        }
    }

    init {
        this.context = context
        // The application fallback applies only to a null context, which create already rules out.
        mInflater = LayoutInflater.from(context ?: ActivityTracker.getApplication())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        bindEvent()
    }

    private fun initViews() {
        // The view is inflated without a parent, so its layout params come from
        // createDialogLayoutParams. A null inflater leaves the dialog with no content.
        val rootView = mInflater?.inflate(R.layout.layout_we_chat_moment_dialog, null)
        if (rootView != null) {
            setContentView(rootView, createDialogLayoutParams())
            mSimpleTv = rootView.findViewById(R.id.tv_we_chat_moment_dialog_single)
            mMultiTv = rootView.findViewById(R.id.tv_we_chat_moment_dialog_multi)
            mCloseIv = rootView.findViewById(R.id.iv_we_chat_moment_close)
        }
    }

    private fun bindEvent() {
        mCloseIv?.setOnClickListener {
            mClickListener?.onCloseClick()
            dismiss()
        }
        mSimpleTv?.setOnClickListener {
            mClickListener?.onSingleClick()
            dismiss()
        }
        mMultiTv?.setOnClickListener {
            mClickListener?.onMultiClick()
            dismiss()
        }
    }

    fun setWeChatMomentDialogClickListener(listener: IWeChatMomentDialogClickListener?) {
        mClickListener = listener
    }

    /**
     * Back is handled like the close button rather than through the cancelable check.
     */
    override fun onBackPressed() {
        mClickListener?.onCloseClick()
        dismiss()
    }

    fun onDestroy() {
        this.context = null
        mClickListener = null
        mInflater = null
    }
}
