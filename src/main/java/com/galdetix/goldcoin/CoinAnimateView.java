/*
 * Custom view that plays a frame-counted coin reward animation: each onDraw advances a frame
 * counter and calls invalidate until the counter reaches 147, so the pace follows the redraw rate
 * rather than a clock. From frame 9 the coin drawable grows from 0.2x to 1.28x and settles at 1x;
 * from frame 41 a large and a medium star, and from frame 62 a small star, step through their
 * image sequences and hold on the last image. Sizes and star offsets come from XML attributes with
 * dimension resources as defaults, and reset() rewinds every counter so the animation replays.
 */
package com.galdetix.goldcoin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CoinAnimateView extends View {
    private static final int TOTAL_DURATION_MS = 1000;
    private static final int FIRST_PHASE_DURATION = 670;
    private static final int SECOND_PHASE_DURATION = 2360;
    private static final int THIRD_PHASE_DURATION = 670;
    private static final int STAR_DURATION = 150;
    private static final int FRAME_INTERVAL = 1000 / 60;
    private Context context;

    /**
     * Area the stars are placed in: right-side stars are measured back from animateWidth and the
     * medium star up from animateHeight.
     */
    private int animateWidth, animateHeight;

    private Drawable coinDrawable;

    /**
     * Pixel insets for each star: top and end for the large and small stars, with end taken from
     * animateWidth, and start and bottom for the medium star.
     */
    private int starLargeTop, starLargeEnd;
    private int starSmallTop, starSmallEnd;
    private int starMediumBottom, starMediumStart;

    // 动画帧计数
    private int frame;
    /**
     * Per-star draw counts since that star appeared; divided by 4 they give the image index, so
     * each image is held for four frames.
     */
    private int largeStarTick;
    private int mediumStarTick;
    private int smallStarTick;
    /**
     * Coin scale step, from 0 to 13, advanced once per frame from frame 9 on.
     */
    private int coinScaleFrame;

    /**
     * Image sequences: 15 large, 12 medium and 11 small star images.
     */
    private int[] largeStarFrames = {
            R.drawable.toast_star_l_0,
            R.drawable.toast_star_l_1,
            R.drawable.toast_star_l_2,
            R.drawable.toast_star_l_3,
            R.drawable.toast_star_l_4,
            R.drawable.toast_star_l_5,
            R.drawable.toast_star_l_6,
            R.drawable.toast_star_l_7,
            R.drawable.toast_star_l_8,
            R.drawable.toast_star_l_9,
            R.drawable.toast_star_l_10,
            R.drawable.toast_star_l_11,
            R.drawable.toast_star_l_12,
            R.drawable.toast_star_l_13,
            R.drawable.toast_star_l_14
    };
    private int[] mediumStarFrames = {
            R.drawable.toast_star_m_0,
            R.drawable.toast_star_m_1,
            R.drawable.toast_star_m_2,
            R.drawable.toast_star_m_3,
            R.drawable.toast_star_m_4,
            R.drawable.toast_star_m_5,
            R.drawable.toast_star_m_6,
            R.drawable.toast_star_m_7,
            R.drawable.toast_star_m_8,
            R.drawable.toast_star_m_9,
            R.drawable.toast_star_m_10,
            R.drawable.toast_star_m_11
    };
    private int[] smallStarFrames = {
            R.drawable.toast_star_s_0,
            R.drawable.toast_star_s_1,
            R.drawable.toast_star_s_2,
            R.drawable.toast_star_s_3,
            R.drawable.toast_star_s_4,
            R.drawable.toast_star_s_5,
            R.drawable.toast_star_s_6,
            R.drawable.toast_star_s_7,
            R.drawable.toast_star_s_8,
            R.drawable.toast_star_s_9,
            R.drawable.toast_star_s_10,
    };

    public CoinAnimateView(Context context) {
        this(context, null);
    }

    public CoinAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each dimension resource supplies the default that the matching XML attribute overrides; the
     * TypedArray is recycled once all values are read.
     */
    public CoinAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Resources resources = context.getResources();
        int dWidth = resources.getDimensionPixelOffset(R.dimen.coin_toast_view_width);
        int dHeight = resources.getDimensionPixelOffset(R.dimen.coin_toast_view_height);
        int defStarLargeTop = resources.getDimensionPixelOffset(R.dimen.star_l_top);
        int defStarLargeEnd = resources.getDimensionPixelOffset(R.dimen.star_l_end);
        int defStarSmallTop = resources.getDimensionPixelOffset(R.dimen.star_s_top);
        int defStarSmallEnd = resources.getDimensionPixelOffset(R.dimen.star_s_end);
        int defStarMediumStart = resources.getDimensionPixelOffset(R.dimen.star_m_start);
        int defStarMediumBottom = resources.getDimensionPixelOffset(R.dimen.star_m_bottom);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoinAnimateView);
        // Width is read with getDimensionPixelSize, which rounds, while the other values use
        // getDimensionPixelOffset, which truncates.
        animateWidth = typedArray.getDimensionPixelSize(R.styleable.CoinAnimateView_animate_width, dWidth);
        animateHeight = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_animate_height, dHeight);
        // coin_src has no fallback, so it must be set in XML for onDraw to draw the coin from
        // frame 9.
        coinDrawable = typedArray.getDrawable(R.styleable.CoinAnimateView_coin_src);
        starLargeTop = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_star_l_top, defStarLargeTop);
        starLargeEnd = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_star_l_end, defStarLargeEnd);
        starSmallTop = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_star_s_top, defStarSmallTop);
        starSmallEnd = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_star_s_end, defStarSmallEnd);
        starMediumBottom = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_star_m_bottom, defStarMediumBottom);
        starMediumStart = typedArray.getDimensionPixelOffset(R.styleable.CoinAnimateView_star_m_start, defStarMediumStart);
        typedArray.recycle();
    }

    /**
     * Rewinds all counters without calling invalidate; the sequence replays from the start on the
     * view's next draw.
     */
    public void reset() {
        frame = 0;
        largeStarTick = 0;
        mediumStarTick = 0;
        smallStarTick = 0;
        coinScaleFrame = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the coin's scale, so the stars are drawn unscaled.
        canvas.save();
        if (frame >= 9) {
            // Steps 0 to 9 grow as 0.2 plus 0.12 per step, so step 5 gives 0.8 and step 9 gives
            // 1.28; steps 10 to 13 shrink by 0.07 per step past 9, giving 1.21, 1.14, 1.07 and
            // 1.00. The counter stops at 13, so the coin then stays at full size; scaling pivots
            // on the drawable's intrinsic centre.
            if (coinScaleFrame <= 9) {
                canvas.scale(0.2f + coinScaleFrame * 0.12f, 0.2f + coinScaleFrame * 0.12f, coinDrawable.getIntrinsicWidth() / 2, coinDrawable.getIntrinsicHeight() / 2);
            }
            if (coinScaleFrame > 9) {
                canvas.scale(1.28f - (coinScaleFrame - 9) * 0.07f, 1.28f - (coinScaleFrame - 9) * 0.07f, coinDrawable.getIntrinsicWidth() / 2, coinDrawable.getIntrinsicHeight() / 2);
            }
            // Bounds use the intrinsic size at the view's origin on every frame, so the scale
            // above is what changes the coin's drawn size.
            coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
            coinDrawable.draw(canvas);
            if (coinScaleFrame < 13) {
                coinScaleFrame++;
            }
        }
        canvas.restore();

        if (frame >= 41) {
            // The tick stops at 56, where the index is 14, the last image, which is reached at
            // frame 97 and then stays drawn; the star sits starLargeEnd from animateWidth and
            // starLargeTop from the top.
            Drawable largeStar = getLargeStarFrame(largeStarTick / 4);
            largeStar.setBounds(animateWidth - starLargeEnd - largeStar.getIntrinsicWidth(), starLargeTop, animateWidth - starLargeEnd, largeStar.getIntrinsicHeight() + starLargeTop);
            largeStar.draw(canvas);
            if (largeStarTick / 4 < largeStarFrames.length - 1) {
                largeStarTick++;
            }
        }

        if (frame >= 41) {
            // Starts together with the large star; the tick stops at 44, index 11, reached at
            // frame 85. It is anchored starMediumStart from the left and starMediumBottom above
            // animateHeight.
            Drawable mediumStar = getMediumStarFrame(mediumStarTick / 4);
            mediumStar.setBounds(starMediumStart, animateHeight - mediumStar.getIntrinsicHeight() - starMediumBottom, mediumStar.getIntrinsicWidth() + starMediumStart, animateHeight - starMediumBottom);
            mediumStar.draw(canvas);
            if (mediumStarTick / 4 < mediumStarFrames.length - 1) {
                mediumStarTick++;
            }
        }

        if (frame >= 62) {
            // The tick stops at 40, index 10, reached at frame 102; this star is placed the same
            // way as the large star.
            Drawable smallStar = getSmallStarFrame(smallStarTick / 4);
            smallStar.setBounds(animateWidth - starSmallEnd - smallStar.getIntrinsicWidth(), starSmallTop, animateWidth - starSmallEnd, smallStar.getIntrinsicHeight() + starSmallTop);
            smallStar.draw(canvas);
            if (smallStarTick / 4 < smallStarFrames.length - 1) {
                smallStarTick++;
            }
        }
        // Redrawing stops once frame reaches 147, so the last draw is frame 146 and the view keeps
        // that final state, with every star on its last image.
        frame++;
        if (frame < 147) {
            invalidate();
        }
    }

    /**
     * Each call loads the drawable from resources; the callers keep the index in range by capping
     * their ticks.
     */
    private Drawable getLargeStarFrame(int index) {
        return context.getResources().getDrawable(largeStarFrames[index]);
    }

    private Drawable getMediumStarFrame(int index) {
        return context.getResources().getDrawable(mediumStarFrames[index]);
    }

    private Drawable getSmallStarFrame(int index) {
        return context.getResources().getDrawable(smallStarFrames[index]);
    }
}
