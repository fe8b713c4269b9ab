/*
 * Two columns give each picture half of the screen width minus 30dp.
 */
package com.torvivik.share.material.ui

import android.content.Context

/**
 * A material row with four pictures, two by two.
 */
class MaterialTripleItemView(context: Context?) : MaterialBaseItemView(context) {
    override val columnCount = 2
}
