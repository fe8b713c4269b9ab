package com.torvivik.share

/**
 * The choices of the WeChat Moments dialog for several pictures.
 */
interface IWeChatMomentDialogClickListener {
    fun onCloseClick()

    fun onSingleClick()

    fun onMultiClick()
}
