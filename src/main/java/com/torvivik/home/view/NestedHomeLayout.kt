/*
 * A vertical LinearLayout that scrolls itself so its header slides away until only
 * mStickyOffsetHeight pixels remain, which keeps the nav view pinned below it. It works as both a
 * nested-scrolling child, running its own drags from dispatchTouchEvent and offering them to
 * ancestors first through the child helper, and as a parent, taking scroll and fling from inner
 * scrolling content before or after that content uses it. Every position change goes through
 * scrollToWithUnConsumed, which clamps scrollY to 0..headViewHeight - mStickyOffsetHeight and
 * notifies both listeners. Releases and flings become a ValueAnimator over scrollY. The three
 * lateinit children are resolved in onFinishInflate, so measuring or scrolling needs that to have
 * run first.
 */
package com.torvivik.home.view

import android.animation.ValueAnimator
import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.view.NestedScrollingChild
import android.support.v4.view.NestedScrollingChildHelper
import android.support.v4.view.NestedScrollingParent
import android.support.v4.view.NestedScrollingParentHelper
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.torvivik.R
import com.torvivik.home.callback.INestedScrollListener
import com.torvivik.home.iview.INestedSearchScrollListener
import com.torvivik.home.goods2.HomeDataCache
import com.torvivik.util.DisplayUtils

/**
 * 首页嵌套布局 利用手势控制显示或隐藏NavView图形逻辑
 *
 */
class NestedHomeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), NestedScrollingChild, NestedScrollingParent {

    // 滑动事件监听
    private var mNestedScrollListener: INestedScrollListener? = null
    // 分类Tab滑动事件监听
    private var mNestedSearchScrollListener: INestedSearchScrollListener? = null

    // 自己的childView
    private lateinit var mHeadView: View
    /**
     * The row that stays visible once the header has scrolled as far as it can.
     */
    private lateinit var mNavView: View
    private lateinit var mContentView: View

    // 滑动事件Helper
    private val mNestedScrollingChildHelper: NestedScrollingChildHelper = NestedScrollingChildHelper(this)

    /**
     * TOUCH_SLOP is in raw pixels and is compared against the distance each axis has moved since
     * ACTION_DOWN.
     */
    companion object {
        // 滑动时长
        private const val DEFAULT_DURATION: Long = 500
        // 点击误差
        private const val TOUCH_SLOP = 8
    }

    // Y 方向滑动偏移量
    private var mDistanceY: Float = 0f

    // X 方向滑动偏移量
    private var mDistanceX: Float = 0f

    // 是否在滑动
    private var mIsNestedScrolling = false

    /**
     * Records the axes accepted from an inner child that starts a nested scroll.
     */
    private val mNestedScrollingParentHelper: NestedScrollingParentHelper = NestedScrollingParentHelper(this)

    /**
     * True while an inner child owns the gesture through onStartNestedScroll, which stops
     * dispatchTouchEvent from taking the drag itself; cleared on UP/CANCEL, in end() and in
     * onStopNestedScroll.
     */
    private var mIsNestedScrollingStartedByThisView: Boolean = false

    /**
     * Obtained on first use and recycled in onDetachedFromWindow.
     */
    private val mVelocityTracker: VelocityTracker by lazy { VelocityTracker.obtain() }

    // 滑动到顶部停留时的 Y偏移量
    var mStickyOffsetHeight: Int = DisplayUtils.dipToPx(60F)

    //记录上次触摸点的坐标
    private var mLastX: Float = 0f
    /**
     * Position of the previous event, used to get the per-MOVE delta.
     */
    private var mLastY: Float = 0f

    //滚动放手后的甩动的最小加速度
    private var mMinFlingVelocity = 50f
    //滚动放手后甩动的最大加速度
    private var mMaxFlingVelocity = 8000f

    /**
     * Current fling animation; every dispatched touch event cancels it, so a new touch stops a
     * fling.
     */
    private var mValueAnimator: ValueAnimator? = null

    /**
     * Subtracted from the content height in onMeasure.
     */
    private var mStatusBarHeight = 0

    /**
     * Last pinned state sent to onLoadingChanged, so the callback fires only when that state
     * flips.
     */
    private var mIsNavViewHoverTop: Boolean = false

    init {
        orientation = VERTICAL
        // This goes through the overridden setter into mNestedScrollingChildHelper, which is
        // already built because Kotlin runs property initializers and init blocks in declaration
        // order.
        isNestedScrollingEnabled = true
        context?.let {
            // Device-scaled fling bounds replace the defaults above.
            val configuration = ViewConfiguration.get(it)
            //系统滑动的最小单位定义
            mMinFlingVelocity = configuration.scaledMinimumFlingVelocity                                                      .toFloat()
            //系统滑动的最大单位定义
            mMaxFlingVelocity = configuration.scaledMaximumFlingVelocity.toFloat()
        }
    }

    /**
     * 加载视图
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each child is looked up by id, then by content description; any missing child throws, so
        // the layout must supply all three.
        mHeadView = findChildView(R.id.home_header_view, R.string.home_header_view, "homeHeadView")
        mNavView = findChildView(R.id.home_nav_view, R.string.home_nav_view, "homeNavView")
        mContentView = findChildView(R.id.home_content_view, R.string.home_content_view, "homeContentView")
    }

    /**
     * 查找child控件，先按id查找，再按内容描述查找
     */
    private fun findChildView(@IdRes id: Int, @StringRes strId: Int, msg: String): View {
        return findViewById(id) ?: ArrayList<View>(1).let {
            this.findViewsWithText(it, getStringById(strId), FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            // Several views can match the description; the first one is used.
            if (it.size < 1) throw Exception("child 不能为空$msg")
            else it.first()
        }
    }

    private fun getStringById(@StringRes id: Int): String = context.getString(id)

    /**
     * 测量
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // UNSPECIFIED lets the header take its full natural height, which sets the scroll range.
        mHeadView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        // The nav view is capped at 42dp. It is measured before the next line because
        // navViewHeight reads its measured height.
        mNavView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DisplayUtils.dipToPx(42F), MeasureSpec.AT_MOST))

        // Content fills what is left below the pinned header strip and nav, e.g. 1920 - 126 - 180
        // - 72 = 1542 px at most, so at full scroll it ends at the bottom.
        mContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight - navViewHeight - mStickyOffsetHeight - mStatusBarHeight, MeasureSpec.AT_MOST))

        // The layout keeps the size super.onMeasure gave it; children that extend past it are
        // reached by scrolling.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * 事件分发
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (mValueAnimator != null && mValueAnimator!!.isRunning) mValueAnimator?.cancel()
        mVelocityTracker.addMovement(ev)

        when (ev?.action) {
            // A new gesture resets the slop counters and opens a vertical nested scroll with
            // ancestors.
            MotionEvent.ACTION_DOWN -> {
                mLastY = ev.y
                mLastX = ev.x
                mDistanceX = 0f
                mDistanceY = 0f
                mValueAnimator?.cancel()

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // Absolute deltas accumulate, so back-and-forth motion also counts toward the
                // slop.
                mDistanceX += Math.abs(ev.x - mLastX)
                mDistanceY += Math.abs(ev.y - mLastY)
                if ((mDistanceX > TOUCH_SLOP || mDistanceY > TOUCH_SLOP)) {
                    // 只处理竖向滑动
                    if (mDistanceX <= mDistanceY) {
                        // The drag is taken only when no inner child has started a nested scroll.
                        if (!mIsNestedScrolling && !mIsNestedScrollingStartedByThisView) {
                            mIsNestedScrolling = true
                        }
                        if (mIsNestedScrolling) {
                            // Dragging continues past the pinned point only when the current tag
                            // is enabled in HomeDataCache.
                            if (canScrollNavView()) {
                                // Finger delta is negated into scroll direction: moving the finger
                                // up 20 px gives dy = 20.
                                val dy = -Math.round(ev.y - mLastY)
                                val consumed = IntArray(2)
                                val offsetInWindow = IntArray(2)
                                // Ancestors get first claim on the movement.
                                dispatchNestedPreScroll(0, dy, consumed, offsetInWindow)

                                val unConsumedY = dy - consumed[1]
                                val unConsumed = IntArray(2)
                                // The rest scrolls this view; any overflow past the clamped range
                                // comes back in unConsumed[1].
                                scrollByWithUnConsumed(0, unConsumedY, unConsumed)

                                // With dy 30, nothing taken by ancestors and 10 px left before
                                // pinning, unConsumed[1] is 20, so this reports 10 consumed and 20
                                // unconsumed.
                                dispatchNestedScroll(0, dy - unConsumed[1], 0, unConsumed[1], offsetInWindow)
                            }
                        }
                    }
                }
                mLastX = ev.x
                mLastY = ev.y
                // Returning here keeps MOVE events from reaching children while this view drags.
                if (mIsNestedScrolling) {
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Velocity is in px/s and is negated into scroll direction, like dy.
                if (ev.action == MotionEvent.ACTION_UP && mIsNestedScrolling && canScrollNavView()) {
                    mVelocityTracker.computeCurrentVelocity(1000)
                    val yVelocity = mVelocityTracker.yVelocity
                    mVelocityTracker.clear()

                    //fling 事件
                    dispatchNestedPreFling(0f, -yVelocity)

                    // end() reports the fling as consumed and closes the nested scroll before the
                    // animation starts.
                    end(-yVelocity)
                    startFling(-yVelocity)

                    // The UP is not passed to children after a self-driven drag.
                    return true

                }
                // All other UP/CANCEL cases reset the drag state and then reach children normally.
                mIsNestedScrollingStartedByThisView = false
                mIsNestedScrolling = false
                stopNestedScroll()

            }

        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        mVelocityTracker.recycle()
        super.onDetachedFromWindow()
    }


    private fun scrollByWithUnConsumed(dx: Int, dy: Int, unconsumed: IntArray? = null) {
        scrollToWithUnConsumed(this@NestedHomeLayout.scrollX + dx, this@NestedHomeLayout.scrollY + dy, unconsumed)
    }

    private fun scrollToWithUnConsumed(x: Int, y: Int, unconsumed: IntArray? = null) {
        // The listener gets the requested delta before clamping.
        mNestedSearchScrollListener?.onPageSelected(y - scrollY)
        // Maximum scrollY. With header 600 and sticky 180 it is 420: y = 500 scrolls to 420 with
        // 80 unconsumed, and y = -30 scrolls to 0 with -30 unconsumed.
        val offset = headViewHeight - mStickyOffsetHeight
        if (y < 0) {
            this.scrollTo(x, 0)
            unconsumed?.let { it[1] = y }
        } else if (y > offset) {
            this.scrollTo(x, offset)
            unconsumed?.let { it[1] = y - offset }
        } else {
            this.scrollTo(x, y)
        }
        // Pinned state is judged from the requested y, not the clamped position.
        val b = y >= offset
        if (mIsNavViewHoverTop != b) {
            mIsNavViewHoverTop = b
            mNestedSearchScrollListener?.onLoadingChanged(b)
        }
        // Reports the clamped position actually applied.
        mNestedScrollListener?.onScrollChanged(x, this.scrollY)
    }

    /**
     * 设置滑动监听
     */
    fun setNestedScrollListener(listener: INestedScrollListener) {
        mNestedScrollListener = listener
    }

    /**
     * Overloaded by listener type; both listeners can be set at the same time.
     */
    fun setNestedScrollListener(listener: INestedSearchScrollListener) {
        mNestedSearchScrollListener = listener
    }


    /**
     * These heights are valid only after a measure pass.
     */
    val headViewHeight: Int
        get() = mHeadView.measuredHeight

    val navViewHeight: Int
        get() = mNavView.measuredHeight

    val contentViewHeight: Int
        get() = mContentView.measuredHeight

    /**
     * Only stored; it takes effect at the next measure or scroll.
     */
    fun setStickyOffsetHeight(height: Int) {
        mStickyOffsetHeight = height
    }

    fun setStatusBarHeight(height: Int) {
        mStatusBarHeight = height
    }

    /**
     * Jumps straight to the pinned position without animating.
     */
    fun scrollToNavView() {
        scrollToWithUnConsumed(0, headViewHeight - mStickyOffsetHeight)
    }

    private fun isNavViewInTop(): Boolean {
        return this.scrollY >= headViewHeight - mStickyOffsetHeight
    }

    private fun canScrollNavView(): Boolean {
        return !isNavViewInTop() || HomeDataCache.getInstance().isCurrentTagEnabled
    }

    /**
     * 将速度按 1500 缩放
     */
    private fun normalize(value: Float): Float {
        // With velocity in px/s, 3000 becomes 2, which startFling uses as pixels per millisecond
        // of duration.
        val max = 1500f
        val normalize = value / max
        return normalize
    }

    /**
     * 开始执行惯性动画
     */
    private fun startFling(initialVelocity: Float, consumed: IntArray? = null) {
        // Speeds below the system minimum become 0, giving zero duration and no movement.
        val velocity = if (Math.abs(initialVelocity) < mMinFlingVelocity) 0f else initialVelocity
        //最终的速度值
        val end = normalize(Math.max(-mMaxFlingVelocity, Math.min(velocity, mMaxFlingVelocity)))

        //根据速度通过线型插值求出补间动画的间隔
        val duration = Math.min(DEFAULT_DURATION,
                (DEFAULT_DURATION * Math.abs(end)).toLong())

        val startY = this.scrollY
        //根据时间计算出临时滚动的总y位移量
        val childEnd = end * duration + startY
        //限制在可滚动范围内
        var targetY = childEnd
        // The target is clamped to the same range scrollToWithUnConsumed enforces.
        if (targetY < 0) targetY = 0f
        if (targetY > headViewHeight - mStickyOffsetHeight) targetY = (headViewHeight - mStickyOffsetHeight).toFloat()

        // The new animator is built in post, so it starts after the current event dispatch
        // returns.
        mValueAnimator?.cancel()
        post {
            mValueAnimator = ValueAnimator.ofFloat(startY.toFloat(), targetY)
            mValueAnimator?.let {
                it.interpolator = DecelerateInterpolator()
                it.addUpdateListener { animation ->
                    val fraction = animation.animatedFraction
                    // The position is linear in the interpolated fraction, so
                    // DecelerateInterpolator alone gives the slowdown.
                    val currY = fraction * (targetY - startY) + startY
                    // Callers here pass no consumed array, so overflow is dropped.
                    scrollToWithUnConsumed(0, currY.toInt(), consumed)
                }
                it.duration = duration
                it.start()
            }
        }
    }

    /**
     * Reports the fling to ancestors as consumed and ends this view's nested-scroll state.
     */
    fun end(yVelocity: Float) {
        //fling 事件
        dispatchNestedFling(0f, yVelocity, true)
        mIsNestedScrollingStartedByThisView = false
        mIsNestedScrolling = false
        stopNestedScroll()

    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        mNestedScrollingChildHelper.isNestedScrollingEnabled = enabled
    }

    override fun hasNestedScrollingParent(): Boolean {
        return mNestedScrollingChildHelper.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return mNestedScrollingChildHelper.isNestedScrollingEnabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return mNestedScrollingChildHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        mNestedScrollingChildHelper.stopNestedScroll()
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        val dispatchNestedScroll = mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
        return dispatchNestedScroll
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        val dispatchNestedPreScroll = mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
        return dispatchNestedPreScroll
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        val dispatchNestedFling = mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed)
        return dispatchNestedFling
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        val dispatchNestedPreFling = mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY)

        return dispatchNestedPreFling

    }

    // =============作为 Parent 的 =================

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes)
    }

    override fun getNestedScrollAxes(): Int = mNestedScrollingParentHelper.nestedScrollAxes

    /**
     * Called when the inner child's nested scroll ends: clears the drag flags and closes this
     * view's own scroll with ancestors.
     */
    override fun onStopNestedScroll(child: View) {
        mIsNestedScrolling = false
        mIsNestedScrollingStartedByThisView = false
        mNestedScrollingParentHelper.onStopNestedScroll(child)
        stopNestedScroll()
    }

    /**
     * Accepts every axis, marks the gesture as owned by a child, and opens its own chain upward
     * with the vertical axis added.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        mIsNestedScrolling = false
        mIsNestedScrollingStartedByThisView = true

        startNestedScroll(nestedScrollAxes or ViewCompat.SCROLL_AXIS_VERTICAL)
        return true
    }

    /**
     * For upward scroll, ancestors go first, then this view scrolls until pinned and the child
     * gets the rest. E.g. dy 50 with maxScrollY 20 gives consumed[1] = 20, so the child scrolls
     * 30. Downward dy is left entirely to the child.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        val parentConsumed = IntArray(2)
        dispatchNestedPreScroll(0, dy, parentConsumed, IntArray(2))
        val unConsumedY = dy - parentConsumed[1]

        val maxScrollY = headViewHeight - this@NestedHomeLayout.scrollY - mStickyOffsetHeight

        //当目标像素大于0且上面可以滚动时，子View自己不消费滚动像素
        val canScrollY = unConsumedY > 0 && maxScrollY > 0

        consumed[0] = parentConsumed[0]
        if (canScrollY) {
            if (unConsumedY > maxScrollY) {
                scrollByWithUnConsumed(0, maxScrollY)
                consumed[1] = parentConsumed[1] + maxScrollY
            } else {
                scrollByWithUnConsumed(0, unConsumedY)
                consumed[1] = dy
            }
        } else {
            consumed[1] = parentConsumed[1]
        }

    }

    /**
     * Downward leftover from a child at its top pulls the header back. With scrollY 15 and
     * dyUnconsumed -40, it scrolls to 0, consumed drops by 15, the unconsumed part becomes -25,
     * and both go on to ancestors.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        var dyConsumedTmp = dyConsumed
        var dyUnconsumedTmp = dyUnconsumed

        val scrollY = this.scrollY
        if (dyUnconsumedTmp < 0 && scrollY >= 0) {
            if (scrollY < Math.abs(dyUnconsumedTmp)) {
                scrollByWithUnConsumed(0, -scrollY)
                dyConsumedTmp -= scrollY
                dyUnconsumedTmp += scrollY
            } else {
                scrollByWithUnConsumed(0, dyUnconsumedTmp)
                dyConsumedTmp += dyUnconsumedTmp
                dyUnconsumedTmp = 0

            }
        }
        dispatchNestedScroll(0, dyConsumedTmp, 0, dyUnconsumedTmp, null)
    }

    /**
     * An upward fling while the header can still hide is animated here and returns true, so the
     * child does not fling.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        if (dispatchNestedPreFling(velocityX, velocityY)) return true
        //当上面的view还能滑动且速度大于0时，上面的view会优先滑动
        val canScrollY = headViewHeight - this@NestedHomeLayout.scrollY - mStickyOffsetHeight
        val canScroll2Child = velocityY > 0 && canScrollY > 0
        if (canScroll2Child) {
            startFling(velocityY)
            return true
        }
        return false
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        val scrollY = this.scrollY
        // A downward fling with the child already at its top and the header partly hidden animates
        // back toward 0 and reports the fling as consumed.
        val result = if (velocityY < 0 && !target.canScrollVertically(-1) && scrollY > 0) {
            startFling(velocityY)
            //fling 事件
            dispatchNestedFling(velocityX, velocityY, true)
        } else {
            dispatchNestedFling(velocityX, velocityY, consumed)
        }
        return result
    }

    /**
     * 滚动到顶部
     */
    fun scrollToTop() {
        // Jumps to scrollY 0 without animating, fully showing the header.
        scrollToWithUnConsumed(0, 0)
    }
}
