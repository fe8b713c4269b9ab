/*
 * Callback contract for the search dialogs, reporting either a confirmed purchase platform or a
 * close.
 */
package com.torvivik.search.callback

import com.torvivik.bean.Goods

interface OnSmartSearchDialogClickListener {
    /**
     * 购买 type为tb代表去淘宝，pdd去拼多多
     */
    fun onConfirmed(itemType: Goods.ItemType)

    /**
     * 关闭，取消
     */
    fun onClosed()
}
