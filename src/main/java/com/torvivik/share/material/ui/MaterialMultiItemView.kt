/*
 * Three columns, so nine pictures, the most shown, fill three rows.
 */
package com.torvivik.share.material.ui

import android.content.Context

/**
 * A material row with seven to nine pictures, three a row.
 */
class MaterialMultiItemView(context: Context?) : MaterialBaseItemView(context) {
    override val columnCount = 3
}
