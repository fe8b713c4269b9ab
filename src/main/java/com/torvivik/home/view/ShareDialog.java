/*
 * Bottom-sheet dialog that reports a chosen share option to a ShareSelectListener as an int code:
 * 1 for friend, 2 for moments, 3 for tao code and 4 for copy link. Views are inflated and bound
 * only in onCreate, which the first show triggers. So setItemVisibility must be called before
 * showing, and updateEnabled only after. showSafely guards show against an unusable Activity or a
 * dialog that is already on screen. Any share tap notifies the listener and then dismisses the
 * dialog.
 */
package com.torvivik.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torvivik.R;
import com.torvivik.common.ActivityUtils;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.DisplayUtils;

/**
 * 带桃密码、复制链接、微信朋友 微信朋友圈几个按钮的分享弹窗
 */
public class ShareDialog extends Dialog {

    public static final int TAO_CODE = 3;         // 复制淘口令
    public static final int COPY_LINK = 4;        // 复制链接
    public static final int WEIXIN_MOMENTS = 2;   // 微信朋友圈
    public static final int WEIXIN_FRIEND = 1;    // 微信好友

    private Activity activity;
    private View contentView;
    private View taoCodeLayout;
    private View copyLinkLayout;
    private View weixinFriendLayout;
    private View weixinMomentsLayout;
    private ImageView taoCodeImage;
    private ImageView copyLinkImage;
    private ImageView weixinFriendImage;
    private ImageView weixinMomentsImage;

    private ShareSelectListener listener;
    /**
     * Flags captured by setItemVisibility and applied once in bindViews. All of them default to
     * false, so every entry is hidden unless it is set.
     */
    private boolean taoCodeVisible;
    private boolean copyLinkEnabled;
    private boolean weixinFriendVisible;
    private boolean weixinMomentsVisible;

    public ShareDialog(Activity activity) {
        super(activity, R.style.PopupDialogNormal);
        this.activity = activity;
    }

    public void setListener(ShareSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    private void setupWindow() {
        // Inflated with the application context rather than the Activity, and with no parent.
        contentView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(R.layout.popupwindow_share, null);
        setContentView(contentView);
        Window window = getWindow();
        // Pinned to the bottom at full screen width; tapping outside cancels the dialog.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = DisplayUtils.getScreenWidth();
        window.setAttributes(layoutParams);

        setCanceledOnTouchOutside(true);

        // Binding happens here, so every view field stays null until the dialog is first shown.
        bindViews();
    }

    private void bindViews() {
        taoCodeImage = contentView.findViewById(R.id.iv_tao_code);
        copyLinkImage = contentView.findViewById(R.id.iv_copy_link);
        weixinFriendImage = contentView.findViewById(R.id.iv_weixin_friend);
        weixinMomentsImage = contentView.findViewById(R.id.iv_weixin_moments);

        taoCodeLayout = contentView.findViewById(R.id.ll_tao_code);
        copyLinkLayout = contentView.findViewById(R.id.ll_copy_link);
        weixinFriendLayout = contentView.findViewById(R.id.ll_weixin_friend);
        weixinMomentsLayout = contentView.findViewById(R.id.ll_weixin_moments);

        taoCodeLayout.setOnClickListener(view -> onItemClick(view));
        copyLinkLayout.setOnClickListener(view -> onItemClick(view));
        weixinFriendLayout.setOnClickListener(view -> onItemClick(view));
        weixinMomentsLayout.setOnClickListener(view -> onItemClick(view));
        taoCodeLayout.setOnClickListener(view -> onItemClick(view));
        contentView.findViewById(R.id.tv_cancle).setOnClickListener(view -> {
            dismiss();
        });

        // Applies the flags from setItemVisibility. bindViews is only reached through onCreate, so
        // later calls to setItemVisibility do not change these views.
        if (taoCodeLayout != null) {
            taoCodeLayout.setVisibility(taoCodeVisible ? View.VISIBLE : View.GONE);
        }
        if (copyLinkLayout != null) {
            copyLinkLayout.setVisibility(copyLinkEnabled ? View.VISIBLE : View.GONE);
        }
        if (weixinFriendLayout != null) {
            weixinFriendLayout.setVisibility(weixinFriendVisible ? View.VISIBLE : View.GONE);
        }
        if (weixinMomentsLayout != null) {
            weixinMomentsLayout.setVisibility(weixinMomentsVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void showSafely() {
        // Does nothing when ActivityUtils reports the Activity as unusable, or when the dialog is
        // already showing, so repeated calls never show it twice.
        if (ActivityUtils.isUnusable(activity) || isShowing()) {
            return;
        }
        show();
    }

    /**
     * Uses views bound in onCreate, so call it only after the dialog has been shown once. A null
     * or empty taoCode disables the tao-code entry. A null or empty link disables copy link and
     * both WeChat entries.
     */
    public void updateEnabled(String taoCode, String link) {
        // 更新淘口令是否可用
        if (TextUtils.isEmpty(taoCode)) {
            taoCodeLayout.setEnabled(false);
            taoCodeImage.setEnabled(false);
        } else {
            taoCodeLayout.setEnabled(true);
            taoCodeImage.setEnabled(true);
        }

        // 更新复制链接、朋友圈、微信好友是否可用
        if (TextUtils.isEmpty(link)) {
            copyLinkLayout.setEnabled(false);
            copyLinkImage.setEnabled(false);

            weixinFriendLayout.setEnabled(false);
            weixinFriendImage.setEnabled(false);

            weixinMomentsLayout.setEnabled(false);
            weixinMomentsImage.setEnabled(false);

        } else {
            copyLinkLayout.setEnabled(true);
            copyLinkImage.setEnabled(true);

            weixinFriendLayout.setEnabled(true);
            weixinFriendImage.setEnabled(true);

            weixinMomentsLayout.setEnabled(true);
            weixinMomentsImage.setEnabled(true);
        }
    }

    /**
     * Only stores the flags. For example, setItemVisibility(true, false, true, true) followed by
     * showSafely shows every entry except copy link.
     */
    public void setItemVisibility(boolean showTaoCode, boolean showCopy, boolean showWeixinFriend, boolean showWeixinMoments) {
        this.taoCodeVisible = showTaoCode;
        this.copyLinkEnabled = showCopy;
        this.weixinFriendVisible = showWeixinFriend;
        this.weixinMomentsVisible = showWeixinMoments;
    }

    /**
     * With a null listener the tap is ignored and the dialog stays open. Otherwise the mapped code
     * is sent and the dialog dismisses, even for an unmatched id.
     */
    private void onItemClick(View view) {
        if (listener == null || view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_tao_code:
                listener.onSelected(TAO_CODE);
                break;
            case R.id.ll_copy_link:
                listener.onSelected(COPY_LINK);
                break;
            case R.id.ll_weixin_friend:
                listener.onSelected(WEIXIN_FRIEND);
                break;
            case R.id.ll_weixin_moments:
                listener.onSelected(WEIXIN_MOMENTS);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Receives one of the four public int codes.
     */
    public interface ShareSelectListener {
        void onSelected(int target);
    }
}
