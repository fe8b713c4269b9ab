/*
 * Shows a gold-coin reward overlay on top of an Activity's content, holds it for a fixed time,
 * then animates it away and removes it. Every public static entry point funnels into
 * showAtWithNoticeAndBonus, which builds an instance and posts MSG_SHOW to that instance's
 * main-looper handler. The handler's show adds the view and schedules MSG_DISMISS; hide runs the
 * exit animation, and removeToast then detaches the view. The static isShowing flag is shared by
 * all instances and blocks new requests until the current toast has been removed.
 */
package com.galdetix.goldcoin;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 金币提示：显示一段时间后缩小飞向锚点View（无锚点时淡出）并移除。
 */
public class CoinToast {
    private static final int MSG_SHOW = 1;
    private static final int MSG_DISMISS = 0;

    //hide 动画执行时间
    private static final int ANIMATION_DURATION_MS = 400;
    //show后延时发送hide消息的时间
    private static final long DISMISS_DELAY_MS = 2360L;

    /**
     * Sentinel stored in anchorX and anchorY when no anchor View was given; hide compares anchorY
     * against it to choose between flying to the anchor and a plain fade.
     */
    private static final int NO_POSITION = -10001;

    /**
     * Static, so it covers every instance; it turns true only when MSG_SHOW is handled, and only
     * removeToast's posted runnable clears it.
     */
    private static boolean isShowing = false;
    private float anchorY = NO_POSITION;
    private float anchorX = NO_POSITION;
    private int bottomMargin;
    private int halfAnchorWidth;
    private int halfAnchorHeight;
    private int toastWidth;
    private int toastHeight;
    private CoinToastView toastView;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout container;
    private WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so show, hide and removeToast all run on the UI thread whatever
     * thread the caller used.
     */
    private ToastHandler handler = new ToastHandler(Looper.getMainLooper());

    private String notice;
    private String bonusTimes;

    private class ToastHandler extends Handler {

        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    isShowing = true;
                    int gold = msg.arg1;
                    CoinToast.this.show(gold);
                    break;
                case MSG_DISMISS:
                    CoinToast.this.hide();
                    break;
            }
        }
    }

    private void show(int gold) {
        if (isActivityGone()) {
            removeToast();
            return;
        }
        toastView.bringToFront();
        toastView.setVisibility(View.VISIBLE);
        toastView.setAlpha(1);
        // Places the toast's top so its bottom edge sits bottomMargin above the container's
        // bottom; e.g. container 1920, bottomMargin 200, toastHeight 300 gives y = 1420.
        toastView.setY(container.getHeight() - bottomMargin - toastHeight);
        toastView.setScaleX(1);
        toastView.setScaleY(1);
        toastView.setGold(gold);
        toastView.setNotice(notice);
        toastView.setBonusTimes(bonusTimes);

        container.addView(toastView, layoutParams);
        // The delayed MSG_DISMISS is the only thing that starts hide, after a 2360 ms display.
        handler.sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_MS);
    }

    private void hide() {
        if (isActivityGone()) {
            removeToast();
            return;
        }

        if (anchorY != NO_POSITION) {
            int[] toastLocation = {0, 0};
            toastView.getLocationInWindow(toastLocation);
            // With scaling about the view's centre, a 0.2 scale moves the top-left corner in by
            // 0.4 of each size, and the scaled half-size is 0.1 of each size. The shift therefore
            // puts the small toast's centre on the anchor's centre. Example: toast at (100,1500),
            // size 200x100, anchor at (600,80), size 40x40 gives X by 600-100-80+20-20 = 420 and Y
            // by 80-1500-40+20-10 = -1450.
            toastView.animate()
                .translationYBy(
                    anchorY - toastLocation[1] - toastHeight * 0.4f + halfAnchorHeight - toastHeight
                        * 0.1f)
                .translationXBy(
                    anchorX - toastLocation[0] - toastWidth * 0.4f + halfAnchorWidth - toastWidth
                        * 0.1f)
                .scaleX(0.2f)
                .scaleY(0.2f)
                .alpha(0)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeToast();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();

        } else {
            toastView.animate().alpha(0).setDuration(ANIMATION_DURATION_MS)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeToast();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
        }

    }

    /**
     * Posting defers removal until the current callback, such as animation end, has returned. The
     * null check makes a second call a no-op once the fields are cleared.
     */
    private void removeToast() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (toastView != null && container != null) {
                        toastView.setVisibility(View.GONE);
                        container.removeView(toastView);
                        container = null;
                        toastView = null;
                        isShowing = false;
                        // Drops any still-queued MSG_DISMISS so no later message reaches hide
                        // after toastView and container are null.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    }

    public static void show(Activity activity, int gold) {
        showAt(activity, null, gold);
    }

    public static void showWithBonusTimes(Activity activity, int gold, String bonusTimes) {
        showAtWithNoticeAndBonus(activity, null, gold, null, bonusTimes);
    }

    public static void showAt(Activity activity, View anchor, int gold) {
        showAtWithNoticeAndBonus(activity, anchor, gold, null, null);
    }

    public static void showAtWithBonusTimes(Activity activity, View anchor, int gold, String bonusTimes) {
        showAtWithNoticeAndBonus(activity, anchor, gold, null, bonusTimes);
    }

    public static void showWithNotice(Activity activity, int gold, String notice) {
        showAtWithNoticeAndBonus(activity, null, gold, notice, null);
    }

    public static void showAtWithNoticeAndBonus(Activity activity, View anchor, int gold, String notice, String bonusTimes) {
        // A request made while a toast is showing, or with a null activity, is dropped rather than
        // queued.
        if (!isShowing && activity != null) {
            CoinToast coinToast =new CoinToast(activity, anchor, notice, bonusTimes);
            Message msg = Message.obtain();
            msg.what = MSG_SHOW;
            // The coin amount travels to show in arg1 of a pooled Message.
            msg.arg1 = gold;
            coinToast.handler.sendMessage(msg);
        }
    }

    /**
     * Reads sizes and anchor geometry once, here; an anchor that moves later is still targeted at
     * this captured position.
     */
    private CoinToast(Activity activity, View anchor, String notice, String bonusTimes) {
        activityRef = new WeakReference<>(activity);
        toastWidth = activity.getResources().getDimensionPixelOffset(R.dimen.coin_toast_view_width);
        toastHeight = activity.getResources().getDimensionPixelOffset(R.dimen.coin_toast_view_height);
        bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.coin_toast_bottom);
        this.notice = notice;
        this.bonusTimes = bonusTimes;
        int toastViewLayout = R.layout.coin_toast_view;
        // A non-empty bonusTimes takes priority over notice. Any non-null notice, even an empty
        // one, selects the notice layout and its larger width and height.
        if (!TextUtils.isEmpty(this.bonusTimes)) {
            toastViewLayout = R.layout.coin_toast_view_multi_bonus;
        } else if (this.notice != null) {
            toastViewLayout = R.layout.coin_toast_view_with_notice;
            toastWidth = activity.getResources().getDimensionPixelOffset(R.dimen.coin_toast_view_width_with_notice);
            toastHeight = activity.getResources().getDimensionPixelOffset(R.dimen.coin_toast_view_height_with_notice);
        }
        toastView = (CoinToastView) LayoutInflater.from(activity.getApplicationContext())
            .inflate(toastViewLayout, null);
        container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Width is fixed to toastWidth and height fills the container, centred horizontally; the
        // vertical place comes from setY in show.
        layoutParams = new FrameLayout.LayoutParams(toastWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        if (anchor != null) {
            halfAnchorWidth = anchor.getWidth() / 2;
            halfAnchorHeight = anchor.getHeight() / 2;
            int[] location = {0, 0};
            anchor.getLocationInWindow(location);
            anchorX = location[0];
            anchorY = location[1];
        }
    }

    /**
     * A missing reference or a cleared activity counts as gone. isDestroyed is only available from
     * JELLY_BEAN_MR1, so older devices check isFinishing alone.
     */
    private boolean isActivityGone() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity == null || activity.isDestroyed() || activity.isFinishing() : activity == null || activity.isFinishing();
        }
        return true;
    }
}
