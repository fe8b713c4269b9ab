/*
 * Carries one mutable integer action, with the companion naming the close value.
 */
package com.torvivik.event

class TempAgentDialogEvent(
    // 0 显示  1关闭
    var action: Int = 0
) {

    companion object {
        const val CLOSE=1
    }

}
