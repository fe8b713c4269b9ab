/*
 * Shows a banner image with a countdown to an activity end time, and swaps in a second image once
 * the countdown ends. start() finds the child views, creates a CountDownController with a
 * one-second interval and hides the view. setEndTime, setBanner, setOwner and setShouldShow only
 * store data, loadBanner fetches the main image and reveals the view, and updateServerTime
 * computes the remaining time and restarts the controller. The controller calls back onTick and
 * onFinish, which split the remaining milliseconds into the days, hours, minutes and seconds
 * fields and render them as styled text.
 */
package com.torvivik.home.countdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.torvivik.R;
import com.torvivik.bean.CountDownBannerInfo;
import com.torvivik.home.countdown.listener.CountdownListener;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.WlbStatisticHelper;

import javax.annotation.Nullable;

public class CountDownBannerView extends RelativeLayout implements CountdownListener {
    private SimpleDraweeView bannerImage;
    private TextView noticeText;
    private TextView countdownText;
    private RelativeLayout countdownLayout;

    private CountDownController countDownController;
    /**
     * Last remaining time split by onTick; getFormatStr and getCountDownTimer read these instead
     * of taking parameters.
     */
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    // 活动结束时间
    private long endTime = 0;
    /**
     * Read only when the main image result arrives, so setting it to false afterwards does not
     * hide a banner already shown.
     */
    private boolean shouldShow = true;
    /**
     * Set once the first positive end time arrives and never cleared, so updateServerTime stays a
     * no-op until then.
     */
    private boolean hasEndTime = false;

    private Fragment owner;

    private String picUrl;
    private String subPicUrl;
    private String countdownNote;
    private CountDownBannerInfo bannerInfo;

    private long lastTickTime;

    private Context context;

    public CountDownBannerView(Context context) {
        this(context, null);
    }

    public CountDownBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept as the application context and used only to read string resources in getFormatStr.
        this.context = context.getApplicationContext();
    }

    /**
     * Must run after the layout children exist, because bindViews looks them up by id, and before
     * updateServerTime, which needs the controller.
     */
    public void start() {
        countDownController = new CountDownController();
        countDownController.setCountDownInterval(1000);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        bannerImage = (SimpleDraweeView) findViewById(R.id.iv_banner);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        countdownLayout = (RelativeLayout) findViewById(R.id.rl_countdown);

        // Stays hidden until the main image has loaded in loadBanner.
        setVisibility(GONE);
    }

    private void bindListeners() {
        bannerImage.setOnClickListener(v -> {
            if (bannerInfo != null) {
                WlbStatisticHelper.onEvent("activity_C_gudingbanner_" + bannerInfo.getStatistics());
                bannerInfo.dealClick(ActivityTracker.getApplication());
            }
        });
        countDownController.setListener(this);
    }

    // 校准服务器时间
    public void updateServerTime(long serverTime) {
        // Both times are treated as seconds and the difference is scaled to milliseconds; e.g.
        // endTime 1000 and serverTime 940 give 60000 ms. When serverTime equals endTime the result
        // is 0, and the controller reports onFinish at once instead of ticking.
        if (hasEndTime && serverTime > 0 && serverTime <= endTime
                && countDownController != null) {
            countDownController.setMillisInFuture((endTime - serverTime) * 1000);
            countDownController.restart();
        }
    }

    public void stopCountDown() {
        if (countDownController != null) {
            countDownController.release();
            // Once nulled, updateServerTime does nothing until start() creates a new controller.
            countDownController = null;
        }
    }

    /**
     * 活动倒计时结束时间
     */
    public void setEndTime(long time) {
        // Zero, negative or unchanged times are ignored, so an earlier end time is kept.
        if (time > 0 && endTime != time) {
            endTime = time;
            hasEndTime = true;
        }
    }

    /**
     * View所属的Fragment，Banner加载完成时需要确保Fragment没有死亡。
     */
    public void setOwner(Fragment owner) {
        this.owner = owner;
    }

    public void setBanner(CountDownBannerInfo bannerInfo) {
        if (bannerInfo != null) {
            this.bannerInfo = bannerInfo;
            this.picUrl = bannerInfo.getPicUrl();
            this.subPicUrl = bannerInfo.getSubPicUrl();
            this.countdownNote = bannerInfo.getCountdownNote();
        }
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public void loadBanner() {
        setVisibility(GONE);

        // Without an image URL or a live fragment there is nothing to show, so the countdown is
        // stopped as well.
        if (TextUtils.isEmpty(picUrl) || owner == null || !owner.isAdded()) {
            stopCountDown();
            return;
        }

        ImageLoader.fetch(picUrl, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // The banner is shown only while the owner exists and is still added, and
                // shouldShow is true.
                if (owner == null || !owner.isAdded() || !shouldShow) {
                    return;
                }

                // Shows the image from picUrl again; the fetched bitmap itself is not used.
                ImageLoader.displayAnimated(bannerImage, picUrl);

                if (TextUtils.isEmpty(countdownNote)) {
                    noticeText.setVisibility(View.GONE);
                } else {
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText(countdownNote);
                }
                // Only the image, note and layout visibility change here; the countdown text comes
                // from onTick.
                setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failed image load ends the countdown, since the banner will never become
                // visible.
                stopCountDown();
            }
        });
    }

    private void updateCountDownText() {
        // With zero days the day part of the format and its spans are skipped.
        countdownText.setText(days > 0 ? getCountDownTimer() : getCountDownTimerWithoutDay());
    }

    private String getFormatStr() {
        // The format strings come from resources; e.g. days 1, hours 2, minutes 3, seconds 4 pass
        // the arguments "1", "02", "03", "04".
        String formatStr = days > 0 ?
                (String.format(context.getResources().getString(R.string.countdown_timer_format),
                        String.valueOf(days), formatTwoDigits(hours),
                        formatTwoDigits(minutes), formatTwoDigits(seconds)))
                : (String.format(context.getResources().getString(R.string.countdown_timer_format_without_day),
                formatTwoDigits(hours), formatTwoDigits(minutes), formatTwoDigits(seconds)));
        return formatStr;
    }

    private SpannableString getCountDownTimerWithoutDay() {

        String formatStr = getFormatStr();
        if (TextUtils.isEmpty(formatStr)) {
            return new SpannableString("");
        }
        SpannableString fullString = new SpannableString(formatStr);

        // One number style covers the whole string, because without days there is no day word to
        // style differently.
        fullString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(),
                        R.style.CountDownBannerNumStyle), 0, fullString.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

        return fullString;
    }

    private SpannableString getCountDownTimer() {
        String formatStr = getFormatStr();
        if (TextUtils.isEmpty(formatStr)) {
            return new SpannableString("");
        }

        SpannableString fullString = new SpannableString(formatStr);
        // Exceptions from setSpan are swallowed, so the string is returned with the spans set
        // before the failure.
        try {
            // The spans assume the text starts with the day digits followed by the one-character
            // day word; e.g. days 12 styles chars 0 to 2 as numbers, 2 to 3 as the day word, and
            // the rest as numbers.
            int dayWordLength = "天".length();
            int daysCharLength = String.valueOf(days).length();

            fullString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(),
                            R.style.CountDownBannerNumStyle), 0, daysCharLength,
                    SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            fullString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(),
                    R.style.CountDownBannerDayStyle), daysCharLength, daysCharLength + dayWordLength,
                    SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            fullString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(),
                            R.style.CountDownBannerNumStyle), daysCharLength + dayWordLength,
                    fullString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {

        }
        return fullString;
    }

    private String formatTwoDigits(int value) {
        // Pads single digits and turns 60 or more into "00"; e.g. 7 gives "07", 45 gives "45", 60
        // gives "00".
        return value < 10 ? "0" + value : value >= 60 ? "00" : String.valueOf(value);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Rounds to the nearest whole second so a tick arriving a few milliseconds early does not
        // show one second less; e.g. 90061499 ms becomes 90061000.
        millisUntilFinished = Math.round(millisUntilFinished / 1000f) * 1000L;
        // Each unit subtracts the larger units already taken; 90061000 ms gives 1 day, 1 hour, 1
        // minute and 1 second.
        int days = (int) (millisUntilFinished / (24 * 60 * 60 * 1000));
        int hours = (int) (millisUntilFinished / (60 * 60 * 1000)) - days * 24;
        int min = (int) (millisUntilFinished / (60 * 1000)) - days * 24 * 60
                - hours * 60;
        int s = (int) (millisUntilFinished / 1000) - days * 24 * 60 * 60
                - hours * 60 * 60 - min * 60;

        this.days = days;
        this.hours = hours;
        this.minutes = min;
        this.seconds = s;

        updateCountDownText();

    }

    @Override
    public void onFinish() {
        // Only seconds are zeroed here; days, hours and minutes keep the values from the last
        // tick.
        seconds = 0;
        updateCountDownText();
        if (TextUtils.isEmpty(subPicUrl)) {

            return;
        }
        // Without a secondary image the finished countdown text simply stays on screen.
        ImageLoader.fetch(subPicUrl, new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {

                // Hides the countdown and shows the secondary image only while the fragment is
                // still added.
                if (owner != null && owner.isAdded() && countdownLayout != null && bannerImage != null) {
                    countdownLayout.setVisibility(View.GONE);
                    ImageLoader.displayAnimated(bannerImage, subPicUrl);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        });
    }

    public void release() {
        stopCountDown();
        // Dropping the fragment reference makes pending image callbacks return without touching
        // the views.
        if (owner != null) {
            owner = null;
        }
    }
}
