/*
 * Declares the callbacks a caller receives before and around the version update dialog.
 */
package com.torvivik.update

interface IUpdateBusinessCallback {
    /**
     * 版本更新在检测到没有检测到更新之前
     */
    fun willShowDialog(show: Boolean)

    /**
     * 展示了版本更新框
     */
    fun onShowDialog()

    /**
     * 版本更新框消失了
     */
    fun onDialogDismiss()
}
