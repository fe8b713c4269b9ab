/*
 * Bottom share sheet built on PopupWindow that inflates its layout, turns taps on five items into
 * ShareAction values for one OnShareListener, and dims the host Activity while showing. The
 * constructor inflates and wires the views, show() places the sheet at the bottom with window
 * alpha 0.5, and a tap on an item reports its action and then closes the sheet. Dismiss listeners
 * are collected in a list, and dismiss() restores full alpha before calling each of them.
 * release() drops the context, the share listener and the dismiss listeners.
 */
package com.torvivik.share.money.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.common.ActivityUtils;
import com.torvivik.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {
    public static enum ShareAction {
        COPY_TEXT, SAVE_IMG, WINXIN_FRIEND, WINXIN_MOMENTS, TAO_CODE;
    }

    public interface OnShareListener {
        void onShare(ShareAction action);
    }

    private View taoCodeView;
    private View copyTextView;
    private View weixinFriendView;
    private View weixinMomentsView;
    /**
     * Shown by showCopyTip() in place of copyTextView.
     */
    private TextView copyTipText;
    private View saveImgView;
    private OnShareListener listener;
    private Context context;
    /**
     * Every listener passed to setOnDismissListener, called in insertion order by dismiss(), and
     * set to null by release().
     */
    private List<OnDismissListener> dismissListeners;

    private View contentView;

    /**
     * Inflates and binds the layout at once, so the items exist as soon as construction returns,
     * provided the inflater service is available.
     */
    public SharePopupWindow(Context cxt) {
        super(cxt, null);
        context = cxt;
        dismissListeners = new ArrayList<>();
        initView();
    }

    /**
     * Swaps the copy-text item for the tip text, and does nothing when initView could not inflate
     * the layout, because both views stay null then.
     */
    public void showCopyTip() {
        if (copyTipText != null && copyTextView != null) {
            copyTipText.setVisibility(View.VISIBLE);
            copyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever turns the item visible, and this class never hides it again.
     */
    public void showTaoCode() {
        if (taoCodeView != null) {
            taoCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置分享回调
     */
    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater, contentView and every item stay null and no click handlers are set,
        // which the null checks in showCopyTip and showTaoCode allow for.
        if (layoutInflater != null) {
            contentView = layoutInflater.inflate(R.layout.popupwindow_share_recommend,
                    null);
            setContentView(contentView);
            // Spans the full screen width and is only as tall as its content.
            setWidth(DisplayUtils.getScreenWidth());
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setAnimationStyle(R.style.PopupAnim);
            // Goes into dismissListeners through the override below, so it runs after dismiss()
            // has already reset the window and sets alpha 1 again.
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowAlpha(1f, context);
                }
            });
            bindViews();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Adds rather than replaces, so repeated calls accumulate listeners. Null listeners are
        // dropped, and once release() has nulled the list nothing is kept. Super is not called, so
        // PopupWindow itself holds no dismiss listener.
        if (dismissListeners != null && listener != null) {
            dismissListeners.add(listener);
        }
    }

    @Override
    public void dismiss() {
        // Closes the popup first. It then resets the host window's alpha and dim flag unless
        // ActivityUtils.isUnusable reports the activity, and only after that notifies the
        // listeners.
        super.dismiss();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!ActivityUtils.isUnusable(activity)) {
                Window window = activity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setAttributes(lp);
                }
            }
        }
        if (dismissListeners != null) {
            for (OnDismissListener listener : dismissListeners) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindViews() {
        // Expects every id below to exist in the inflated layout, because a missing one makes
        // findViewById return null and the following setOnClickListener throw.
        saveImgView = contentView.findViewById(R.id.llSaveImg);
        copyTextView = contentView.findViewById(R.id.llCopyText);
        weixinFriendView = contentView.findViewById(R.id.ll_weixin_friend);
        weixinMomentsView = contentView.findViewById(R.id.ll_weixin_moments);
        taoCodeView = contentView.findViewById(R.id.llTaoCode);
        taoCodeView.setOnClickListener(view -> onItemClick(view));
        copyTipText = (TextView) contentView.findViewById(R.id.tv_text_copy_tip);

        saveImgView.setOnClickListener(v -> onItemClick(v));
        copyTextView.setOnClickListener(v -> onItemClick(v));
        weixinFriendView.setOnClickListener(v -> onItemClick(v));
        weixinMomentsView.setOnClickListener(v -> onItemClick(v));
        // The cancel text closes the sheet without reporting any action.
        contentView.findViewById(R.id.tv_cancle).setOnClickListener(view -> dismiss());
    }

    public void show(View anchor) {
        // Bottom gravity with zero offsets pins the sheet to the bottom edge of the anchor's
        // window, and dimming happens only after it is shown.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f, context);
    }

    /**
     * Acts on the host Activity window only, so any other context, including the null left by
     * release(), does nothing. The dim flag is added on every call, even when alpha is 1.
     */
    private void setWindowAlpha(float alpha, Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp);
        }
    }

    /**
     * 点击任意item执行
     */
    private void onItemClick(View v) {
        // With no listener the tap is ignored and the sheet stays open.
        if (listener == null || v == null) {
            return;
        }
        // For example, a tap on llCopyText reports COPY_TEXT and then reaches dismiss(), so the
        // listener runs while the sheet is still showing. An unknown id reports nothing but still
        // dismisses.
        switch (v.getId()) {
            case R.id.llSaveImg:
                listener.onShare(ShareAction.SAVE_IMG);
                break;
            case R.id.llCopyText:
                listener.onShare(ShareAction.COPY_TEXT);
                break;
            case R.id.ll_weixin_friend:
                listener.onShare(ShareAction.WINXIN_FRIEND);
                break;
            case R.id.ll_weixin_moments:
                listener.onShare(ShareAction.WINXIN_MOMENTS);
                break;
            case R.id.llTaoCode:
                listener.onShare(ShareAction.TAO_CODE);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Does not close the popup. After this call, taps report nothing and dismiss() only closes the
     * popup, since both the Activity check and the listener loop are skipped.
     */
    public void release() {
        context = null;
        listener = null;
        if (dismissListeners != null) {
            dismissListeners.clear();
            dismissListeners = null;
        }
    }
}
