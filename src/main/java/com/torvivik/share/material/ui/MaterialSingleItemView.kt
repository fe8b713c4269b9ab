/*
 * One column, so each picture's side is the screen width minus 30dp.
 */
package com.torvivik.share.material.ui

import android.content.Context

/**
 * A material row with one picture, shown large.
 */
class MaterialSingleItemView(context: Context?) : MaterialBaseItemView(context) {
    override val columnCount = 1
}
