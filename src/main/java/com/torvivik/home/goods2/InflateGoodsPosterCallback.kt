/*
 * Callback for a poster bitmap result: success, with a possibly null bitmap, or failure.
 */
package com.torvivik.home.goods2

import android.graphics.Bitmap

interface InflateGoodsPosterCallback{
    fun inflateSuccess(bitmap: Bitmap?)
    fun inflateFail()
}
