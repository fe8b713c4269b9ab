/*
 * Builds the view for one bottom tab from a BottomTabItem config: a big-image layout, a small
 * icon-plus-text layout, or null when the config marks the tab hidden. The icon view first gets a
 * local drawable resource chosen from defaultIconByXml or itemType, except when config type is 2.
 * When both remote icon URLs are set, both are fetched through ImageLoader, and each copied result
 * bumps a shared counter. Once both have arrived, a selected/pressed state drawable replaces the
 * placeholder. Set itemType and defaultIconByXml before calling getItemView, since view creation
 * reads them.
 */
package com.torvivik.home.mainTab

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.torvivik.R
import com.torvivik.bean.BottomTabItem
import com.torvivik.common.ActivityUtils
import com.torvivik.image.ImageLoader

class BottomItem(config: BottomTabItem) {

    var mConfig: BottomTabItem = config

    /**
     * Counts fetch callbacks that delivered a usable bitmap since the last loadIcons call; a
     * failed fetch never increments it, so the state drawable is then never built and the
     * placeholder stays.
     */
    private var downProgress: Int = 0
    private var checkedBitmap: Bitmap? = null
    private var uncheckedBitmap: Bitmap? = null

    var jumpWhenClick: Boolean = false
    var itemType: Int = 0
    // xml中默认图片
    var defaultIconByXml: Int = 0
    // 未选中图标
    var defaultUnCheckIcon: Int = 0
    // 选中图标
    var defaultCheckIcon: Int = 0


    /**
     * Returns null when mConfig.isHide is true, so callers must handle a missing view.
     */
    fun getItemView(context: Context): View? {
        return createItemView(context)
    }

    protected fun createItemView(context: Context): View? {
        return defaultCreateItemView(context)
    }

    private fun defaultCreateItemView(context: Context): View? {
        var tabItemView: View? = null
        if (!mConfig.isHide) {
            if (mConfig.isShowBigImage) {
                tabItemView = LayoutInflater.from(context).inflate(R.layout.layout_main_tab_item_style_big, null)
                // The !! throws if the inflated layout lacks this id.
                val imageView = tabItemView.findViewById<SimpleDraweeView>(R.id.iv_main_tab_item_big_image)!!
                loadIcon(imageView, context)
            } else {
                tabItemView = LayoutInflater.from(context).inflate(R.layout.layout_main_tab_item_style_small, null)
                val iconView = tabItemView.findViewById<SimpleDraweeView>(R.id.iv_main_tab_item_small_image)!!
                val textView = tabItemView.findViewById<TextView>(R.id.tv_main_tab_item)!!
                textView.text = getItemText(context)
                loadIcon(iconView, context)
            }
        }

        return tabItemView
    }

    private fun loadIcon(simpleDraweeView: SimpleDraweeView, context: Context) {
        // For config type 2 no placeholder is set here, so the icon relies on both remote bitmaps
        // arriving.
        if (mConfig.type != 2) {
            setDefaultDrawable(simpleDraweeView, context)
        }
        // Both URLs are required; if either is empty, only the placeholder is ever shown.
        if (!TextUtils.isEmpty(mConfig.icon) && !TextUtils.isEmpty(mConfig.iconChecked)) {
            loadIcons(simpleDraweeView)
        }

    }

    private fun loadIcons(simpleDraweeView: SimpleDraweeView) {
        // Reset so that results counted by an earlier call do not satisfy the two-bitmap
        // threshold.
        downProgress = 0
        ImageLoader.fetch(mConfig.iconChecked, object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Copied because the bitmap handed to a BaseBitmapDataSubscriber is only valid
                    // during this callback. If the copy fails, this field becomes null, and
                    // createStateListDrawable then returns null.
                    checkedBitmap = copyBitmap(bitmap)
                    downProgress++
                    setStateDrawable(simpleDraweeView)
                }
            }

            // Nothing is counted on failure, so downProgress stays below DOWN_TASK_TOTAL_NUM and
            // the view keeps its placeholder.
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {

            }
        })

        ImageLoader.fetch(mConfig.icon, object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    uncheckedBitmap = copyBitmap(bitmap)
                    downProgress++
                    setStateDrawable(simpleDraweeView)
                }
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {

            }
        })
    }

    private fun copyBitmap(bitmap: Bitmap): Bitmap? {
        var result: Bitmap? = null
        try {
            // A null config makes !! throw, and that exception is caught, so the method returns
            // null instead.
            result = bitmap.copy(bitmap.config!!, false)
        } catch (ignore: Exception) {

        }

        return result
    }

    /**
     * 是否全部下载完成
     *
     * @param simpleDraweeView
     */
    private fun setStateDrawable(simpleDraweeView: SimpleDraweeView) {
        val context = simpleDraweeView.context
        // A context that is not an Activity becomes null before the usability check.
        if (ActivityUtils.isUnusable(context as? Activity)) {
            return
        }
        // Example: the first arriving bitmap makes downProgress 1, so nothing happens; the second
        // makes it 2 and the combined drawable is applied.
        if (downProgress >= DOWN_TASK_TOTAL_NUM) {
            val stateDrawable = createStateListDrawable(checkedBitmap, uncheckedBitmap)
            if (stateDrawable != null) {
                simpleDraweeView.setImageDrawable(stateDrawable)
            }
        }
    }

    /**
     * 设置默认显示图标，网络请求图标回来时替换
     *
     * @param simpleDraweeView
     */
    private fun setDefaultDrawable(simpleDraweeView: SimpleDraweeView, context: Context) {
        val defaultBitmapID = getDefaultBitmapId()
        if (defaultBitmapID >= 0) {
            simpleDraweeView.setImageResource(defaultBitmapID)
        }
    }

    private fun createStateListDrawable(checkBitMap: Bitmap?, unCheckBitMap: Bitmap?): StateListDrawable? {
        if (checkBitMap == null || unCheckBitMap == null) {
            return null
        }
        val stateListDrawable = StateListDrawable()
        val checkedDrawable = BitmapDrawable(checkBitMap)
        val uncheckedDrawable = BitmapDrawable(unCheckBitMap)

        // StateListDrawable uses the first matching state set, so the empty catch-all set must
        // stay last or it would hide the selected and pressed images.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), checkedDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), checkedDrawable)
        stateListDrawable.addState(intArrayOf(), uncheckedDrawable)

        return stateListDrawable
    }

    private fun getDefaultBitmapId(): Int {
        // A nonzero XML icon overrides any itemType mapping; TAB_TYPE_CART and unknown types fall
        // through to 0.
        if (defaultIconByXml != 0) {
            return defaultIconByXml
        } else {
            when (itemType) {
                TAB_TYPE_HOME_FRAGMENT -> return R.drawable.tab_home_selector
                TAB_TYPE_CLASSIFY -> return R.drawable.tab_classify_selector
                TAB_TYPE_XQ_TASK -> return R.drawable.tab_task_selector
                TAB_TYPE_USER_FRAGMENT -> return R.drawable.tab_user_selector
                TAB_TYPE_EARN -> return R.drawable.tab_earn_selector
                else -> return 0
            }
        }
    }

    private fun getItemText(context: Context): String {
        var text = ""
        // A null or empty title falls back to a localized string by itemType; for example,
        // itemType 6 yields R.string.home_tab_earn, while TAB_TYPE_CART yields an empty string.
        if (TextUtils.isEmpty(mConfig.title)) {
            when (itemType) {
                TAB_TYPE_HOME_FRAGMENT -> return context.getString(R.string.home)
                TAB_TYPE_CLASSIFY -> return context.getString(R.string.home_tab_classify)
                TAB_TYPE_XQ_TASK -> return context.getString(R.string.home_tab_task)
                TAB_TYPE_USER_FRAGMENT -> return context.getString(R.string.user)
                TAB_TYPE_EARN -> return context.getString(R.string.home_tab_earn)
                else -> return text
            }
        } else {
            text = mConfig.title ?: ""
        }
        return text
    }


    companion object {
        /**
         * 下载任务数目
         */
        const val DOWN_TASK_TOTAL_NUM = 2
        /**
         * These values are matched against itemType in getDefaultBitmapId and getItemText.
         */
        const val TAB_TYPE_HOME_FRAGMENT = 1
        const val TAB_TYPE_USER_FRAGMENT = 2
        const val TAB_TYPE_XQ_TASK = 3
        const val TAB_TYPE_CART = 4
        const val TAB_TYPE_CLASSIFY = 5
        const val TAB_TYPE_EARN = 6
    }
}
