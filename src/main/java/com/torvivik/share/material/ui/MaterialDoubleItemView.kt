/*
 * Uses three columns, the same grid as the base class.
 */
package com.torvivik.share.material.ui

import android.content.Context

/**
 * A material row with two or three pictures in one row.
 */
class MaterialDoubleItemView(context: Context?) : MaterialBaseItemView(context) {
    override val columnCount = 3
}
