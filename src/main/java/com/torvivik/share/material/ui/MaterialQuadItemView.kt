/*
 * Three columns, so six pictures fill two rows of three.
 */
package com.torvivik.share.material.ui

import android.content.Context

/**
 * A material row with five or six pictures, three a row.
 */
class MaterialQuadItemView(context: Context?) : MaterialBaseItemView(context) {
    override val columnCount = 3
}
