/*
 * Bottom-anchored share popup for a goods item that turns taps on its share entries into
 * ShareTarget values for a ShareItemListener. The constructor inflates and binds the layout at
 * once, so bindGoods and updateEnabled work before or after showAt. bindGoods sets the tip text
 * and chooses which of the tao-code and copy-link entries is shown, while updateEnabled disables
 * the entries whose code or link is empty. showAt dims the host Activity window to half alpha and
 * dismiss restores full alpha. Choosing a share entry notifies the listener first and then
 * dismisses the popup.
 */
package com.torvivik.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.common.ActivityUtils;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.DisplayUtils;
import com.torvivik.util.NumberUtils;

/**
 * Goods detail share {@link PopupWindow}
 */

public class GoodsSharePopup extends PopupWindow {

    private View contentView;
    private View taoCodeLayout;
    private View copyLinkLayout;
    private View saveImgLayout;
    private View weixinFriendLayout;
    private View weixinMomentsLayout;
    private ImageView taoCodeImage;
    private ImageView copyLinkImage;
    private ImageView weixinFriendImage;
    private ImageView weixinMomentsImage;
    private TextView tipText;

    /**
     * Character index in the formatted share tip where the colored span begins; the span runs from
     * here to the end of the text.
     */
    private static final int SPAN_START = 15;

    /**
     * Used to inflate the layout and, when it is an Activity, to dim and later restore that
     * Activity's window.
     */
    private Context context;
    /**
     * Optional; while it is null, share taps are ignored and do not dismiss the popup.
     */
    private ShareItemListener listener;

    public GoodsSharePopup(Context context) {
        super(context, null);
        this.context = context;
        initContent();
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    private void initContent() {
        // Inflated without a parent, so the layout's root params are not applied; the width and
        // height come from the setters below.
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_share_goods_detail, null);
        setContentView(contentView);
        // Spans the full screen width, and the height follows the content.
        setWidth(DisplayUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the back key dismiss the popup, and outside touches dismiss it as well.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Some platform versions need a non-null background before outside touches dismiss the
        // popup, hence the empty BitmapDrawable.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.PopupAnim);
        // Runs last because bindViews reads its views out of the contentView set just above.
        bindViews();
    }

    private void bindViews() {
        taoCodeImage = contentView.findViewById(R.id.iv_tao_code);
        copyLinkImage = contentView.findViewById(R.id.iv_copy_link);
        weixinFriendImage = contentView.findViewById(R.id.iv_weixin_friend);
        weixinMomentsImage = contentView.findViewById(R.id.iv_weixin_moments);

        taoCodeLayout = contentView.findViewById(R.id.ll_tao_code);
        copyLinkLayout = contentView.findViewById(R.id.ll_copy_link);
        saveImgLayout = contentView.findViewById(R.id.llSaveImg);
        weixinFriendLayout = contentView.findViewById(R.id.ll_weixin_friend);
        weixinMomentsLayout = contentView.findViewById(R.id.ll_weixin_moments);

        tipText = contentView.findViewById(R.id.tv_text_share_tip);

        // Every share entry is routed to onItemClick, which tells the entries apart by view id.
        taoCodeLayout.setOnClickListener(view -> onItemClick(view));
        copyLinkLayout.setOnClickListener(view -> onItemClick(view));
        weixinFriendLayout.setOnClickListener(view -> onItemClick(view));
        weixinMomentsLayout.setOnClickListener(view -> onItemClick(view));
        taoCodeLayout.setOnClickListener(view -> onItemClick(view));
        saveImgLayout.setOnClickListener(view -> onItemClick(view));
        // Cancel only dismisses and never reaches the listener.
        contentView.findViewById(R.id.tv_cancle).setOnClickListener(view -> dismiss());
    }

    /**
     * 将商品信息绑定到分享弹窗
     */
    public void bindGoods(Goods goods) {
        // A null goods, or a layout without the tip view, leaves everything unchanged.
        if (goods == null || tipText == null) {
            return;
        }

        // 更新提示文字
        if (goods.getDoubleEarnsum() > 0) {
            // A positive earn sum gets the colored amount tip; zero or a negative sum falls back
            // to a fixed string.
            tipText.setText(buildShareTip(goods.getDoubleEarnsum()));
        } else {
            tipText.setText(R.string.text_share_tip_without_earn_sum);
        }

        // 更新 淘口令/复制链接 是否可见
        if (taoCodeLayout != null && copyLinkLayout != null) {
            // Only one of the two entries is shown: goodsSource 1 shows copy link, and any other
            // value shows the tao code.
            if (goods.goodsSource == 1) {
                taoCodeLayout.setVisibility(View.GONE);
                copyLinkLayout.setVisibility(View.VISIBLE);
            } else {
                taoCodeLayout.setVisibility(View.VISIBLE);
                copyLinkLayout.setVisibility(View.GONE);
            }
        }
    }

    public void showAt(View parent) {
        // Shown at the bottom of the parent's window with no offset; dismiss undoes the dimming
        // applied next.
        showAtLocation(parent, Gravity.BOTTOM, 0 ,0);
        setBackgroundAlpha(0.5f, context);
    }

    // 构造分享弹窗提示文字
    private SpannableStringBuilder buildShareTip(double money) {
        // The amount is converted to float, formatted by NumberUtils and then inserted into the
        // share_money_tip string resource.
        String displayCount = NumberUtils.formatFloatCount(NumberUtils.doubleToFloat(money));
        String text = ActivityTracker.getApplication().getResources().getString(R.string.share_money_tip, displayCount);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Colors the characters from SPAN_START to the end, so the formatted text must be at least
        // SPAN_START characters long or setSpan throws.
        builder.setSpan(
                new ForegroundColorSpan(ActivityTracker.getApplication().getResources().getColor(R.color.permission_item_stroke_color)),
                SPAN_START,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Needs no prior show, because the views are bound in the constructor. A null or empty taoCode
     * disables the tao-code entry. A null or empty link disables copy link and both WeChat
     * entries, and disabled entries do not fire their click listeners.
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

    @Override
    public void dismiss() {
        // The window is restored after super.dismiss. This step is skipped for a non-Activity
        // context, or when ActivityUtils reports the Activity as unusable.
        super.dismiss();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (ActivityUtils.isUnusable(activity)) {
                return;
            }
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Undoes the half alpha and the dim flag that setBackgroundAlpha applied in
                // showAt.
                params.alpha = 1f;
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setAttributes(params);
            }
        }
    }

    /**
     * Changes the alpha of the whole Activity window, not of a separate scrim, and adds
     * FLAG_DIM_BEHIND; it does nothing for a null or non-Activity context.
     */
    private void setBackgroundAlpha(float alpha, Context context) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity)context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }

    /**
     * Typed counterpart of the int codes that ShareDialog passes, with SAVE_IMG added for the
     * save-image entry.
     */
    public enum ShareTarget {
        TAO_CODE,
        SAVE_IMG,
        COPY_LINK,
        WINXIN_FRIEND,
        WINXIN_MOMENTS
    }

    /**
     * Maps the tapped layout's id to a ShareTarget; an unmatched id sends nothing but still
     * dismisses. The listener runs while the popup is still showing.
     */
    private void onItemClick(View view) {
        if (listener == null || view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_tao_code:
                listener.onSelected(ShareTarget.TAO_CODE);
                break;
            case R.id.llSaveImg:
                listener.onSelected(ShareTarget.SAVE_IMG);
                break;
            case R.id.ll_copy_link:
                listener.onSelected(ShareTarget.COPY_LINK);
                break;
            case R.id.ll_weixin_friend:
                listener.onSelected(ShareTarget.WINXIN_FRIEND);
                break;
            case R.id.ll_weixin_moments:
                listener.onSelected(ShareTarget.WINXIN_MOMENTS);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Implemented by the host to carry out the chosen share action.
     */
    public interface ShareItemListener {
        void onSelected(ShareTarget target);
    }

}
