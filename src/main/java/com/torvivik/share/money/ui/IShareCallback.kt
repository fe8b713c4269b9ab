/*
 * Callback for a share click from a view at a given position.
 */
package com.torvivik.share.money.ui

import android.view.View

interface IShareCallback {
    fun onShareClick(view: View?, pos:Int)
}
