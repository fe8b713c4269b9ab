package com.torvivik.home

/**
 * 下个Popup还没来之前，Home显示的Popup，当前popup隐藏时，需要调用[PopupShowListener.bottomHasInterrupt]
 */
interface PopupShowListener {
    /**
     * 弹窗是否显示
     */
    fun bottomHasInterrupt(interrupt: Boolean)
}
