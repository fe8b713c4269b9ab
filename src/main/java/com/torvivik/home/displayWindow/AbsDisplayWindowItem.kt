/*
 * Builds a vertical block with a header (icon, title and a "more" label) above a horizontal list
 * that does not take part in nested scrolling. Callers pass data to bindData, which stores it,
 * lets the subclass fill the header and installs the subclass's adapter. After the next layout
 * pass, bindData reports the visible item range. The same range report runs whenever scrolling
 * comes to rest.
 */
package com.torvivik.home.displayWindow

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.torvivik.R
import com.torvivik.util.DisplayUtils

abstract class AbsDisplayWindowItem<T,V:View> : LinearLayout{

    private var mRV :RecyclerView?= null
    private var mIcon: SimpleDraweeView?= null
    private var mTitle:TextView?  =null
    private var mMore:TextView?  =null
    /**
     * Kept as a field so onScrollStateIdle can query visible positions; property initializers run
     * before the constructor bodies, so it already exists when init attaches it.
     */
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    private var mData: T? =null
    constructor(context: Context?):super(context){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?):super(context,attrs){
        init()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        init()
    }

    private fun init(){
        this.orientation = LinearLayout.VERTICAL;
        // Inflating with this as root adds the layout's views as children of this LinearLayout,
        // which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.item_display_window,this);

        mRV = findViewById(R.id.recyclerView)
        mIcon = findViewById(R.id.icon)
        mTitle = findViewById(R.id.tvTitle)
        mMore = findViewById(R.id.tvMore)

        mRV?.isNestedScrollingEnabled = false
        mRV?.layoutManager = layoutManager
        //滚动监听
        mRV?.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    onScrollStateIdle()
                }
            }
        })
        //布局间距
        mRV?.addItemDecoration(WindowItemDecoration())
    }

    private fun onScrollStateIdle(){
        // Partly visible items count, so with items 0 to 2 on screen the report is
        // dotForExposure(0, 2).
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        // An empty or not yet laid-out list gives NO_POSITION, and then nothing is reported.
        if(!(lastVisiblePosition == RecyclerView.NO_POSITION || firstVisiblePosition== RecyclerView.NO_POSITION)){
            dotForExposure(firstVisiblePosition,lastVisiblePosition)
        }
    }

    /**
     * 上报曝光
     */
    abstract fun dotForExposure(start:Int,end:Int)

    /**
     * 绑定顶部头
     */
    abstract fun bindHeader(icon:SimpleDraweeView?,title:TextView?,more:TextView?)

    fun bindData(t: T?){
        // Data is stored before bindHeader and getAdapter run, so subclasses can read it through
        // getMData in those calls.
        this.mData = t
        this.bindHeader(mIcon,mTitle,mMore)
        mRV?.adapter = getAdapter()
        //布局完成后统计曝光
        mRV?.post(object :Runnable{
            override fun run() {
                onScrollStateIdle()
            }
        })
    }


    abstract fun getAdapter():AbsDisplayWindowAdapter<*,V>

    protected fun getMData() = mData
    protected fun setMData(data: T?){
        mData = data
    }

    /**
     * A null or unparseable color string, for which Color.parseColor throws, falls back to the
     * same resource color.
     */
    protected fun parseColor(color: String?) = if(color==null){
        context.resources.getColor(R.color.color_tabtv_normal)
    }else{
        try {
            Color.parseColor(color)
        }catch (e:Exception){
            context.resources.getColor(R.color.color_tabtv_normal)
        }
    }

    class WindowItemDecoration : RecyclerView.ItemDecoration(){

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)
            // Example with three items: position 0 gets 13dp left, position 1 gets 7dp left, and
            // position 2 gets 7dp left plus 13dp right. With a single item, the first branch
            // matches, so it gets only the 13dp left offset.
            val itemPosition = parent?.getChildAdapterPosition(view)?:0
            val itemCounts = (parent?.adapter?.itemCount)?:0
            when (itemPosition) {
                0 -> //左起第一个
                    outRect?.set(DisplayUtils.dipToPx(13f), 0, 0, 0)
                itemCounts - 1 -> //右边最后一个
                    outRect?.set(DisplayUtils.dipToPx(7f), 0, DisplayUtils.dipToPx(13f), 0)
                else ->                 //其他
                    outRect?.set(DisplayUtils.dipToPx(7f), 0, 0, 0)
            }
        }
    }


}
