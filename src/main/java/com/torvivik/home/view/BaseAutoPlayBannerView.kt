/*
 * Base banner view that inflates a pager layout, shows pages through an adapter supplied by a
 * subclass, and keeps a row of indicator dots in step with the pager. setPages stores the banners
 * and creates and attaches the adapter on first use. It then rebuilds the dots through
 * notifyDataSetChanged and setPageIndicator, and starts auto-play when there are two or more
 * banners; otherwise it hides the dots and stops auto-play. The view owns the datas list and
 * passes that list itself to the adapter. onMeasure sizes the view to the pager's natural height.
 */
package com.torvivik.home.view

import android.content.Context
import android.support.percent.PercentRelativeLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.torvivik.R
import com.torvivik.bean.BaseBanner
import com.torvivik.home.adapter.BaseAutoPlayPageAdapter
import com.torvivik.home.adapter.CBPageChangeListener
import com.torvivik.view.AutoPlayViewPager
import android.support.v4.view.ViewPager

abstract class BaseAutoPlayBannerView: PercentRelativeLayout {
    private var viewPager: AutoPlayViewPager?=null
    private var pageChangeListener: CBPageChangeListener?=null
    private var pageAdapter: BaseAutoPlayPageAdapter?=null//具体实现交给子类
    private var supportGif=false
    private var pageTurningPointContainer: ViewGroup?=null
    private val datas= mutableListOf<BaseBanner>()
    /**
     * Index 0 is the drawable for unselected dots and index 1 is the drawable for the selected
     * dot.
     */
    private var mPageIndicatorId: IntArray?= intArrayOf(R.drawable.banner_point_normal,R.drawable.banner_point_ren)
    private val pointViews= ArrayList<ImageView>()


    constructor(context: Context):super(context){
        init(context)
    }

    constructor(context: Context,attrs: AttributeSet):super(context,attrs){
        init(context)
    }

    private fun init(context: Context){
        // Inflating with attachToRoot true returns this view as the root, so both lookups search
        // the freshly inflated children.
        val view=inflateView(context)
        viewPager=view.findViewById(R.id.vp_home_middle_act)
        pageTurningPointContainer=view.findViewById(R.id.loPageTurningPoint)

    }

    fun setPages(datas: List<BaseBanner>?){
        datas?.let {
            // This branch runs while no banners are stored, which includes after an earlier call
            // with an empty list; in that case the adapter already exists and is reused.
            if (this.datas.isEmpty()){//首次添加
                this.datas.addAll(it)
                //初始化adapter
                if (pageAdapter==null){
                    pageAdapter=createPlayPageAdapter()
                    // setSupportGif only takes effect if it is called before the first setPages,
                    // because the flag is handed to the adapter only here, when the adapter is
                    // created.
                    pageAdapter?.setSupportGif(supportGif)
                    pageAdapter?:return
                    viewPager?.apply {
                        adapter=pageAdapter
                    }
                }
                pageAdapter!!.setData(this.datas)
                //轮询小点
                notifyDataSetChanged()
                if (this.datas?.size!!>1){
                    setPointViewVisible(true)
                    // Starting at a multiple of the banner count makes the position modulo the
                    // count 0, which is the first banner. With 3 banners the start page is 30000,
                    // and 30000 % 3 = 0.
                    viewPager!!.currentItem = it.size * 10000;
                    //开始轮播
                    startTurning()
                }else{
                    setPointViewVisible(false)
                    //停止轮播
                    stopTurning()
                }
            }else{//更新了数据
                // On an update the same list is refilled in place, and the pager's current page is
                // left as it was.
                this.datas.clear()
                this.datas.addAll(it)
                //重置adapter数据
                pageAdapter?.apply {
                    resetSize()
                    this@BaseAutoPlayBannerView.notifyDataSetChanged()
                }
                if (this.datas.size>1){
                    setPointViewVisible(true)
                    //开始轮播
                    startTurning()
                }else{
                    setPointViewVisible(false)
                    //停止轮播
                    stopTurning()
                }
            }
        }

    }

    protected fun inflateView(context: Context) : View{
        return LayoutInflater.from(context).inflate(R.layout.home_middle_viewpager,this,true)
    }

    protected abstract fun createPlayPageAdapter(): BaseAutoPlayPageAdapter

    fun setSupportGif(support: Boolean){
        supportGif=support
    }

    /**
     * Each child is measured with an unspecified height so that it reports its natural height. The
     * last AutoPlayViewPager child found sets the exact height given to the parent; with no such
     * child the height stays 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height=0
        val count=childCount
        for(i in 0 until count){
            val child=getChildAt(i)
            child.measure(widthMeasureSpec,
                 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            if (child is AutoPlayViewPager){
                height=child.measuredHeight
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY))


    }

    fun notifyDataSetChanged(){
        pageAdapter?.notifyDataSetChanged()
        if( mPageIndicatorId!=null) {
            setPageIndicator(mPageIndicatorId)
        }
    }

    /**
     * 设置底部指示器是否可见
     * @param pointVisible
     */
    private fun setPointViewVisible(pointVisible: Boolean ) : BaseAutoPlayBannerView {
        pageTurningPointContainer?.setVisibility(if (pointVisible) View.VISIBLE else View.GONE)
        return this
    }

    /**
     * 设置底部指示器资源图片(点)
     * @param pageIndicatorIds
     */
    fun setPageIndicator(pageIndicatorIds: IntArray?): BaseAutoPlayBannerView {
        // Rebuilds the dots from scratch, one per stored banner, and gives the selected drawable
        // to the dot at currentItem modulo the banner count. With 4 banners and currentItem 40002,
        // dot 2 is selected.
        pageTurningPointContainer?.removeAllViews()
        //添加底部点
        pointViews.clear()
        mPageIndicatorId=pageIndicatorIds
        if (mPageIndicatorId!=null){
            // With no banners the loop body never runs, so the modulo by size is never evaluated.
            for (i in 0 until datas!!.size) {
                val pointView = ImageView(context)
                pointView.setPadding(10,0,10,0);
                if (viewPager!!.currentItem % datas!!.size == i) {
                    pointView.setImageResource(mPageIndicatorId!![1])
                } else {
                    pointView.setImageResource(mPageIndicatorId!![0])
                }
                pointViews.add(pointView)
                pageTurningPointContainer?.addView(pointView)
            }
        }
        // The listener is built from the dots just created and the ids passed in, so it updates
        // this new set of dots.
        pageChangeListener = CBPageChangeListener(pointViews, pageIndicatorIds)
        viewPager?.addOnPageChangeListener(pageChangeListener)
        return this
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener?):BaseAutoPlayBannerView{
        viewPager?.addOnPageChangeListener(listener)
        return this
    }

    /**
     * 设置底部指示器的对齐方式
     * @param align
     */
    fun setPageIndicatorAlign(align: PageIndicatorAlign) :BaseAutoPlayBannerView{
        // The cast throws if the container was not found or its params are not
        // RelativeLayout.LayoutParams. Each call sets one rule and clears the other two by passing
        // 0, so a later call moves the dots instead of combining alignments.
        val params = pageTurningPointContainer!!.layoutParams as RelativeLayout.LayoutParams
        params.addRule(ALIGN_PARENT_LEFT, if (align == PageIndicatorAlign.ALIGN_PARENT_LEFT) RelativeLayout.TRUE else 0)
        params.addRule(ALIGN_PARENT_RIGHT, if (align == PageIndicatorAlign.ALIGN_PARENT_RIGHT) RelativeLayout.TRUE else 0)
        params.addRule(CENTER_HORIZONTAL, if (align == PageIndicatorAlign.CENTER_HORIZONTAL) RelativeLayout.TRUE else 0)
        pageTurningPointContainer?.layoutParams = params
        return this
    }

    /**
     * 开始转动
     */
    fun startTurning() {
        // No auto-play with one banner or none, while stopTurning stops the pager without any
        // check.
        if(datas?.size!!>1){
            viewPager?.startAutoPlay()
        }
    }

    /**
     * 停止转动
     */
    fun stopTurning() {
        viewPager?.stopAutoPlay()
    }

    /**
     * 指示器的方向
     */
    enum class PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }
}
