/*
 * Pages through a list of banners in an endless loop by reporting a huge page count and folding
 * each page index back onto the list with a modulo. setData stores the list and caches its size,
 * and every paging method uses that cached size rather than the list itself. getView builds or
 * reuses an item view through the subclass hooks. It tags the image with its banner so clicks act
 * on the banner currently shown, loads the picture, and reports a show event.
 */
package com.torvivik.home.adapter

import android.view.View
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.bean.BaseBanner
import com.torvivik.os.ActivityTracker
import com.torvivik.image.ImageLoader

/**
 * 首页自动轮播Adapter
 */

abstract class BaseAutoPlayPageAdapter : RecyclingPagerAdapter() {
    protected var mBanners: List<BaseBanner>? = null
    private var supportGif: Boolean = false
    /**
     * The size is cached, so changes to the list's contents stay invisible until setData or
     * resetSize runs.
     */
    private var size = 0

    fun setData(banners: List<BaseBanner>) {
        mBanners = banners
        size = mBanners?.size ?: 0
    }

    fun resetSize() {
        size = mBanners?.size ?: 0
    }

    fun setSupportGif(support: Boolean) {
        this.supportGif = support
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager drop every existing page on a data change and rebuild it.
        return POSITION_NONE
    }

    override fun getCount(): Int {
        // Example: 3 banners gives Integer.MAX_VALUE, so paging never ends; 1 banner gives 1, and
        // none gives 0.
        return if (size > 1) Integer.MAX_VALUE else size
    }

    override fun getPosition(position: Int): Int {
        // Example: with 3 banners, position 7 maps to 7 % 3 = 1.
        return if (size > 0) position % size else position
    }

    override fun getView(
        position: Int,
        convertView: View?,
        container: ViewGroup
    ): View? {
        var vh: AutoPlayViewHolder
        var view: View

        if (convertView == null) {
            view = inflateItemView()
            vh = createViewHolder(view)
            vh.getImageView()?.let { it.setOnClickListener{
                // The click reads the banner from the tag at click time, which stays correct after
                // the view is reused for another page.
                var tag=it?.getTag(R.id.position_item)
                if(tag is BaseBanner){
                    reportClickEvent(tag)
                    val banner: BaseBanner = tag
                    banner.dealClick(ActivityTracker.getApplication())
                }
            } }
            view.setTag(vh)
        } else {
            view = convertView
            vh = convertView.getTag() as AutoPlayViewHolder
        }
        val realPosition = getPosition(position)

        // The range check guards the list access; mBanners!! relies on size being above zero only
        // after setData.
        if (realPosition >= 0 && size - 1 >= realPosition) {
            val startPage = mBanners!!.get(realPosition)
            vh.getImageView()?.setTag(R.id.position_item,startPage)
            // Animated loading is used only when a single banner is shown.
            if (supportGif && size == 1) {
                ImageLoader.displayAnimated(vh.getImageView(), startPage.picUrl)
            } else {
                ImageLoader.display(vh.getImageView(), startPage.getPicUrl(), true)
            }
            reportShowEvent(startPage)
        }
        return view
    }

    /**
     * 上报展示事件
     */
    protected abstract fun reportShowEvent(banner: BaseBanner?)

    /**
     * 上报点击事件
     */
    protected abstract fun reportClickEvent(banner: BaseBanner?)

    /**
     * VH的创建
     */
    protected abstract fun createViewHolder(convertView: View): AutoPlayViewHolder

    /**
     * 填充view
     */
    protected abstract fun inflateItemView(): View
}
