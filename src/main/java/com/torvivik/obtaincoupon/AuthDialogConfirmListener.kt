/*
 * Callback interface with a single confirm action for an auth dialog.
 */
package com.torvivik.obtaincoupon

interface AuthDialogConfirmListener {
    fun onConfirm()
}
