/*
 * Layout for a reward toast that finds its coin text, coin animation, notice and bonus-times
 * children by id after inflation and fills them through setGold, setNotice and setBonusTimes. Each
 * setter hides its text with alpha 0 and starts a 360 ms animation whose end listener sets alpha
 * back to 1, and setGold also restarts the coin animation. The height is forced to toast_height,
 * which defaults to coin_toast_view_height, and the view neither consumes nor intercepts touches.
 */
package com.galdetix.goldcoin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CoinToastView extends RelativeLayout {

    private Context context;
    private TextView coinText;
    private CoinAnimateView coinAnimateView;
    private TextView noticeText;
    private TextView bonusTimesText;
    /**
     * Height in pixels applied in onMeasure, taken from the toast_height attribute or else from
     * the dimension resource.
     */
    private int toastHeight;

    public CoinToastView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CoinToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CoinToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        int height = context.getResources().getDimensionPixelOffset(R.dimen.coin_toast_view_height);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoinToastView);
        toastHeight = typedArray.getDimensionPixelOffset(R.styleable.CoinToastView_toast_height, height);
        typedArray.recycle();
    }

    /**
     * Children are looked up only here, so the setters need the view inflated from a layout with
     * these ids; setGold needs the coin and coin_animate children present.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coinText = findViewById(R.id.coin);
        coinAnimateView = findViewById(R.id.coin_animate);
        noticeText = findViewById(R.id.notice);
        bonusTimesText = findViewById(R.id.bonus_times);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass measures the RelativeLayout children first; the measured size is then
        // replaced and each child measured again with toastHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always obey height assignments
        setMeasuredDimension(widthMeasureSpec, toastHeight);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, toastHeight);
        }
    }

    /**
     * Returning false here and from onInterceptTouchEvent means children still receive events and
     * any touch they leave unhandled goes back to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setGold(int coin) {
        // The amount is substituted as a string into the gold_text_content format.
        String intCoin = String.format(context.getResources().getString(R.string.gold_text_content), String.valueOf(coin));
        Spannable spannable = new SpannableString(intCoin);
        int intCoinLen = spannable.length();
        // Three size bands: the first character at sp_20, characters 1 up to length minus 2 at
        // sp_18, and the last two at sp_12; for a 6-character result that is index 0, indices 1 to
        // 3, and indices 4 to 5. The formatted text needs at least three characters, or the middle
        // span would end before it starts.
        spannable.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(R.dimen.sp_20), null, null), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(R.dimen.sp_18), null, null), 1, intCoinLen - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(null, 0, context.getResources().getDimensionPixelSize(R.dimen.sp_12), null, null), intCoinLen - 2, intCoinLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        coinText.setTextColor(context.getResources().getColor(R.color.coin_text_color));
        coinText.setText(spannable);
        // Hidden first; the end listener restores full alpha when the 360 ms animation ends, so
        // the text appears after that delay.
        coinText.setAlpha(0f);
        coinText.animate().setDuration(360).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinText.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        // Rewinds the coin animation so it plays again with the new amount.
        coinAnimateView.reset();
    }

    public void setNotice(String content) {
        // A null notice or a missing notice child leaves the current text untouched.
        if (noticeText == null || content == null)
            return;
        noticeText.setText(content);
        noticeText.setAlpha(0f);
        noticeText.animate().setDuration(360).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                noticeText.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    public void setBonusTimes(String content) {
        // Null or empty content, a missing child or a null context leaves the current text
        // untouched.
        if (context == null || bonusTimesText == null)
            return;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Spannable spannable = new SpannableString(content);
        int intCoinLen = spannable.length();
        // One span covers the whole text, in the bold default typeface at sp_13.
        spannable.setSpan(new TextAppearanceSpan("default-bold", 0, context.getResources().getDimensionPixelSize(R.dimen.sp_13), null, null), 0, intCoinLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        bonusTimesText.setTextColor(context.getResources().getColor(R.color.bonus_times_text_color));
        bonusTimesText.setText(spannable);

        bonusTimesText.setAlpha(0f);
        // AnimatorListenerAdapter lets only onAnimationEnd be overridden; it restores alpha as the
        // other setters do.
        bonusTimesText.animate().setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (bonusTimesText!=null){
                    bonusTimesText.setAlpha(1f);
                }
            }
        }).start();
    }
}
