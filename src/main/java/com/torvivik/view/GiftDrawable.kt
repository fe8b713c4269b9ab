/*
 * Draws an icon that swings back and forth around its center. Once started, a linear ValueAnimator
 * counts an integer from 0 to 810 over 360 ms. Each update stores the value and invalidates the
 * drawable. draw then turns that value into a rotation of 13·cos(value·mRate degrees), so the icon
 * stays within ±13 degrees. destroy drops the icon, after which draw and start do nothing.
 */
package com.torvivik.view

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.animation.LinearInterpolator
import com.torvivik.R
import com.torvivik.os.ActivityTracker
import com.torvivik.util.NumberUtils
import kotlin.math.cos

class GiftDrawable : Drawable() {

    private var drawable: Drawable?

    private var drawableWidth: Int = 0
    private var drawableHeight: Int = 0

    private val paint = Paint()
    private var rect: Rect

    private var animator: ValueAnimator? = null
    private var currentValue = 0

    companion object {
        private const val GIRTH = 13    //围长
        private const val ALPHA = 255   //透明度
        private const val ANGLE = 810   //角度
        private const val DURATION = 360L   //周期
    }

    /**
     * Scales the angle passed to the cosine. At 1.0 the 0–810 sweep covers 2.25 cosine cycles:
     * value 0 gives 13°, 90 gives 0°, and 180 gives −13°.
     */
    var mRate = 1.0



    init {
        drawable = ActivityTracker.getApplication().resources.getDrawable(R.drawable.me_ic_gif)

        drawableWidth = drawable?.intrinsicWidth?:0
        drawableHeight = drawable?.intrinsicHeight?:0

        // The bounds sit at the origin at the icon's intrinsic size, and draw uses the same rect
        // for its layer.
        rect = Rect(0, 0, drawableWidth, drawableHeight)
        drawable?.bounds = rect

        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.FILL

        animator = ValueAnimator.ofInt(0, ANGLE)
        animator?.duration = DURATION
        animator?.interpolator = LinearInterpolator()
        animator?.repeatMode = ValueAnimator.REVERSE
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation?.animatedValue
                // A value that isn't an Int is treated as 0, which means full 13° tilt.
                currentValue = (value as? Int)?:0
                invalidateSelf()
            }
        })
    }


    override fun draw(canvas: Canvas) {
        if (drawable != null && drawableWidth > 0 && drawableHeight > 0 && canvas != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The layer is saved at full alpha. The restore below pops it together with the
                // rotation that was concatenated after it.
                canvas.saveLayerAlpha(RectF(rect), ALPHA)
            } else {
                canvas.saveLayerAlpha(RectF(rect), ALPHA, Canvas.ALL_SAVE_FLAG)
            }

            val rotation = NumberUtils.doubleToFloat(GIRTH * cos(Math.toRadians(currentValue * mRate)))
            val matrix = Matrix()
            // The pivot is the icon's center; for a 48×48 icon that is (24, 24).
            matrix.setRotate(rotation, NumberUtils.intToFloat(drawableWidth) / 2, NumberUtils.intToFloat(drawableHeight) / 2)
            canvas.concat(matrix)
            drawable?.draw(canvas)
            canvas.restore()
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    fun start() {
        // Starting needs a loaded icon of positive size, so after destroy the animator never
        // starts.
        if (drawable != null && drawableWidth > 0 && drawableHeight > 0) {
            animator?.start()
        }
    }

    fun destroy() {
        drawable = null
    }

}
