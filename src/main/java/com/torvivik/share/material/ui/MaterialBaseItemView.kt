/*
 * Inflates a fixed row layout once and rebinds it for each item in bindView. The header goes to
 * MaterialHeaderVH, the grid is rebuilt with square SimpleDraweeViews, and the share click reads
 * the position stored by the last bind.
 */
package com.torvivik.share.material.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.bean.MaterialItem
import com.torvivik.image.ImageLoader
import com.torvivik.share.material.viewholder.MaterialHeaderVH
import com.torvivik.share.money.ui.IShareCallback
import com.torvivik.share.money.ui.ShareItemHeader
import com.torvivik.util.DisplayUtils

/**
 * A material row (layout_material_item): the post's header, its pictures in a grid of columnCount
 * columns (at most nine), and the share button, which reports the row's position to mShareCallback.
 * The subclasses differ in the grid for their number of pictures.
 */
open class MaterialBaseItemView(context: Context?) : LinearLayout(context) {
    var mShareCallback: IShareCallback? = null
    /**
     * Stays -1 until bindView runs, so a share tap before any bind reports -1.
     */
    private var mPosition = -1
    private val mHeader: MaterialHeaderVH
    private val mGrid: GridLayout?

    protected open val columnCount = 3

    init {
        orientation = VERTICAL
        LayoutInflater.from(getContext()).inflate(R.layout.layout_material_item, this, true)
        mHeader = MaterialHeaderVH(findViewById<ShareItemHeader>(R.id.material_header))
        mGrid = findViewById(R.id.gl_material_images)
        findViewById<View>(R.id.tv_material_share)?.setOnClickListener { mShareCallback?.onShareClick(it, mPosition) }
    }

    open fun bindView(pos: Int, item: MaterialItem?) {
        mPosition = pos
        mHeader.bindView(item)
        val grid = mGrid ?: return
        // Cleared on every bind so a reused row does not keep the previous item's pictures.
        grid.removeAllViews()
        // Read here, after construction. If it were read in init it would still be 0 for a
        // subclass, whose overriding field is not set yet.
        grid.columnCount = columnCount
        // Side of each square: with a 1080 px screen and 30dp as 90 px, three columns give 330 px,
        // two give 495 and one gives 990.
        val side = (DisplayUtils.getScreenWidth() - DisplayUtils.dipToPx(30f)) / columnCount
        item?.imageList?.take(9)?.forEach { url ->
            val image = SimpleDraweeView(context)
            grid.addView(image, GridLayout.LayoutParams().apply { width = side; height = side })
            ImageLoader.display(image, url)
        }
    }
}
