/*
 * Draws a pull-to-refresh header made of a circular spinner child and an optional filled wave
 * behind it, driven by the refresh layout's callbacks. onPulling and onReleasing turn the drag
 * offset into the spinner's trim, arrow and rotation and slide the circle down from above the top
 * edge. onReleased starts the spin and settles the circle at the middle of the header; onFinish
 * stops it and shrinks it, and the next PullDownToRefresh state restores it. The wave reads
 * headerHeight and overflowHeight, which these callbacks update before requesting the redraw that
 * dispatchDraw paints.
 */
package com.torvivik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Dimension;
import android.support.annotation.RequiresApi;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.header.internal.MaterialProgressDrawable;
import com.scwang.smartrefresh.header.material.CircleImageView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.torvivik.R;

/**
 * 这是一个仿 Material Design 风格的 Header
 */
public class MaterialHeader extends ViewGroup implements RefreshHeader {

    public final static int STYLE_LARGE = 0;
    public final static int STYLE_SMALL = 1;
    @Dimension(unit = Dimension.DP)
    private final static int LARGE_SIZE = 56;
    @Dimension(unit = Dimension.DP)
    private final static int SMALL_SIZE = 30;
    private final static int BACKGROUND_COLOR = 0xfffafafa;
    /**
     * Upper bound for the end trim passed to progressDrawable.setStartEndTrim(0, …) while pulling; edit-mode
     * preview uses it directly.
     */
    private final static float ANIM_END_SCALE = 0.8f;
    /**
     * 下拉过头的高度
     */
    private int overflowHeight;
    /**
     * Wave baseline in pixels: the pull offset capped at the header height, or half the initial
     * height in edit mode, where it is also the circle centre.
     */
    private int headerHeight;
    /**
     * Circle side in pixels, the dp size times display density; SMALL_SIZE at density 2 gives 60.
     */
    private int circleSize;
    private boolean showWave = false;
    /**
     * Set by onFinish and cleared on the next PullDownToRefresh; while it is true, onReleasing no
     * longer drives the spinner.
     */
    private boolean finished;

    private Paint paint;
    private Path wavePath;

    /**
     * Last state passed to onStateChanged; onPulling skips spinner updates while it is Refreshing.
     */
    private RefreshState state;
    private MaterialProgressDrawable progressDrawable;
    private CircleImageView circleView;

    /**
     * @param context 上下文
     */
    public MaterialHeader(Context context) {
        super(context);
        init(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 创建初始化用的属性值
     *
     * @param context context
     * @param attrs   attrs
     */
    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }

        setMinimumHeight(DensityUtil.dp2px(100f));

        progressDrawable = new MaterialProgressDrawable(context, this);
        progressDrawable.setBackgroundColor(BACKGROUND_COLOR);
        progressDrawable.setAlpha(255);

        // 进度条颜色
        progressDrawable.setColorSchemeColors(0xff0099cc, 0xffff4444, 0xff669900, 0xffaa66cc, 0xffff8800);

        circleView = new CircleImageView(context, BACKGROUND_COLOR);
        circleView.setImageDrawable(progressDrawable);
        // Stays hidden until onStateChanged receives PullDownToRefresh.
        circleView.setVisibility(GONE);
        addView(circleView);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        circleSize = (int) (SMALL_SIZE * metrics.density);

        wavePath = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Attributes are read by position in the MaterialHeader styleable array; the wave colour
        // falls back to the given default when unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialHeader);
        showWave = ta.getBoolean(3, showWave);

        paint.setColor(ta.getColor(0, 0xff11bbff));
        // A shadow is set only when its radius attribute is present, and the view then switches to
        // a software layer so the shadow layer is drawn on the filled wave path.
        if (ta.hasValue(2)) {
            final int shadowRadius = ta.getDimensionPixelOffset(2, 0);
            final int defColor = ta.getColor(1, Color.BLACK);
            paint.setShadowLayer(shadowRadius, 0, 0, defColor);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // After recycling, no further value may be read from the typed array.
        ta.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);

        // Both spec sizes are taken as they are, whatever their mode, so the header fills the
        // space the parent offers.
        setMeasuredDimension(width, height);

        // The circle is always measured as a circleSize square, so a size changed by setStyle
        // applies at the next measure.
        circleView.measure(
                MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        if (getChildCount() == 0) {
            return;
        }
        final int circleWidth = circleView.getMeasuredWidth();
        final int circleHeight = circleView.getMeasuredHeight();

        // Edit-mode preview only: the circle is centred on headerHeight, which onInitialized set to
        // half the given height.
        if (isInEditMode() && headerHeight > 0) {
            int top = headerHeight - circleHeight / 2;
            circleView.layout((width / 2) - circleWidth / 2, top, (width / 2) + circleWidth / 2, top + circleHeight);
            progressDrawable.showArrow(true);
            progressDrawable.setStartEndTrim(0, ANIM_END_SCALE);
            progressDrawable.setArrowScale(1f);
            circleView.setAlpha(1);
            circleView.setVisibility(VISIBLE);
        } else {
            // Outside edit mode the circle sits fully above the top edge (top -circleSize, bottom
            // 0), and the translationY set in onPulling brings it into view.
            circleView.layout((width / 2) - circleWidth / 2, -circleSize, (width / 2) + circleWidth / 2, circleHeight - circleSize);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showWave) {
            // 绘制水波
            wavePath.reset();
            // After reset the path starts at the top-left corner; it runs down the left edge,
            // curves across to the right edge and back up, and drawPath fills the enclosed area.
            wavePath.lineTo(0, headerHeight);
            // The control point lies 1.9 times the overflow below the baseline, so the curve's
            // middle reaches the baseline plus 0.95 times the overflow; headerHeight 100 and
            // overflow 50 give control y 195 and a lowest point of 147.5.
            wavePath.quadTo(getMeasuredWidth() / 2, headerHeight + overflowHeight * 1.9f, getMeasuredWidth(), headerHeight);
            wavePath.lineTo(getMeasuredWidth(), 0);
            canvas.drawPath(wavePath, paint);
        }
        // Children are drawn after the wave, so the circle sits on top of it.
        super.dispatchDraw(canvas);
    }

    /**
     * 设置 Style
     *
     * @param style STYLE_LARGE / STYLE_SMALL
     * @return MaterialHeader
     */
    public MaterialHeader setStyle(final int style) {
        // Any other style value is ignored and the size stays as it was.
        if (style == STYLE_LARGE || style == STYLE_SMALL) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (style == STYLE_LARGE) {
                circleSize = (int) (LARGE_SIZE * metrics.density);
            } else {
                circleSize = (int) (SMALL_SIZE * metrics.density);
            }
            // ImageView ignores setting the drawable it already holds, so clearing it first makes
            // the view re-read the drawable after updateSizes(style).
            circleView.setImageDrawable(null);
            progressDrawable.updateSizes(style);
            circleView.setImageDrawable(progressDrawable);
        }
        return this;
    }

    /**
     * 是否显示波浪
     *
     * @param show 是否显示
     * @return MaterialHeader
     */
    public MaterialHeader setShowWave(boolean show) {
        showWave = show;
        return this;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        if (kernel != null) {
            if (!showWave) {
                kernel.requestDefaultHeaderTranslationContent(false);
            }
            // Edit-mode preview gets values from the given height so onLayout and dispatchDraw
            // have a centre and a wave to show; height 200 sets headerHeight and overflowHeight to
            // 100 each.
            if (isInEditMode()) {
                headerHeight = height / 2;
                overflowHeight = height / 2;
            }
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {
    }

    @Override
    public void onPulling(float percent, int offset, int headerHeight, int extendHeight) {
        if (showWave) {
            // The baseline follows the pull up to the header height, and the rest becomes
            // overflow; headerHeight 100 and offset 130 give 100 and 30.
            this.headerHeight = Math.min(offset, headerHeight);
            this.overflowHeight = Math.max(0, offset - headerHeight);
            postInvalidate();
        }

        if (state != RefreshState.Refreshing) {
            // The percent argument is replaced by offset divided by headerHeight.
            percent = (float) offset / headerHeight;
            float scale = Math.min(1f, Math.abs(percent));
            // Tension stays 0 up to 40% of the header height and rises linearly to 1 at 100%.
            // Offset 80 of 100 gives scale 0.8 and tension 0.667, so the end trim is 0.533 and the
            // arrow scale 0.667.
            float tensionPercent = (float) Math.max(scale - 0.4, 0) * 5 / 3;
            // extraMove is the pull beyond the header, measured in header heights and capped at 2.
            // The slingshot term, x/4 - (x/4)^2 doubled, grows from 0 to 0.5 at that cap; offset
            // 250 of 100 gives extraMove 1.5 and a slingshot of 0.469.
            float extraMove = (Math.max(0, (Math.min(Math.abs(offset) - headerHeight, headerHeight * 2f))) / headerHeight);
            float tensionSlingshotPercent = (float) ((extraMove / 4) - Math.pow((extraMove / 4), 2)) * 2;
            progressDrawable.showArrow(true);
            progressDrawable.setStartEndTrim(0, Math.min(ANIM_END_SCALE, tensionPercent * ANIM_END_SCALE));
            progressDrawable.setArrowScale(Math.min(1f, tensionPercent));
            // Offset 80 of 100 gives (0.267 - 0.25) * 0.5 = 0.008; offset 250 gives (0.4 - 0.25 +
            // 0.938) * 0.5 = 0.544.
            float strokeMove = (tensionPercent * 0.4f - 0.25f + tensionSlingshotPercent * 2f) * 0.5f;
            progressDrawable.setProgressRotation(strokeMove);
            // The circle is fully opaque from half the header height onward.
            circleView.setAlpha(Math.min(1f, percent * 2f));
        }

        // The integer divisions happen before conversion to float. With the circle laid out one
        // circleSize above the top, a translation equal to offset keeps its bottom at the pulled
        // edge, while offset/2 + circleSize/2 centres it in the revealed strip. The smaller of the
        // two wins: with circleSize 60, offset 40 gives 40 and offset 200 gives 130.
        float targetY = offset / 2 + circleSize / 2;
        circleView.setTranslationY(Math.min(offset, targetY));
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
        // Once the spinner runs or the header has finished, only the wave keeps following the
        // offset; otherwise a release before refreshing animates like a pull.
        if (progressDrawable.isRunning() || finished) {
            if (showWave) {
                this.headerHeight = Math.min(offset, headerHeight);
                this.overflowHeight = Math.max(0, offset - headerHeight);
                postInvalidate();
            }
        } else {
            onPulling(percent, offset, headerHeight, extendHeight);
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        progressDrawable.start();
        // The target puts the circle centre at half the header height. The int cast on the current
        // translation skips the animation when the circle is already there.
        if ((int) circleView.getTranslationY() != headerHeight / 2 + circleSize / 2) {
            circleView.animate().translationY(headerHeight / 2 + circleSize / 2);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        state = newState;
        switch (newState) {
            case PullDownToRefresh:
                // A new pull undoes onFinish: it clears finished, shows the circle and restores
                // the scale that onFinish shrank to 0.
                finished = false;
                circleView.setVisibility(VISIBLE);
                circleView.setScaleX(1f);
                circleView.setScaleY(1f);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressDrawable.stop();
        // The shrink is animated, and the circle stays at scale 0 until the next
        // PullDownToRefresh.
        circleView.animate().scaleX(0).scaleY(0);
        finished = true;
        return 0;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@android.support.annotation.ColorInt int... colorInts) {
        if (colorInts != null && colorInts.length > 0) {
            // Only the first colour is used, for the wave paint; the spinner colours are left
            // unchanged.
            paint.setColor(colorInts[0]);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.MatchLayout;
    }

    /**
     * 设置进度颜色
     *
     * @param colorIds colors
     * @return MaterialHeader
     */
    public MaterialHeader setProgressColors(int... colorIds) {
        // Replaces the spinner colour cycle set in init.
        progressDrawable.setColorSchemeColors(colorIds);
        return this;
    }

}
