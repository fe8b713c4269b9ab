/*
 * Shows a dialog that asks the user to grant denied permissions through the settings route, with a
 * cancel button and a settings button, and reports display and click events through
 * EventBuilderImpl. onCreateView inflates the layout, applies the configured top image and button
 * backgrounds, and sets viewCreated. onActivityCreated then calls updateDeniedStatus, which fills
 * the title and body, so it relies on titleView and contentView already being bound. Clicks reach
 * onViewClick: cancel hands off to PermissionHelper2.showTipsDialog, and the settings button sets
 * fromSettingClicked and calls PermissionHelper2.requestFirstPermission. First-show tracking reads
 * flags kept in SpUtils, so its outcome carries over between dialog instances.
 */
package com.zensanor.permissionlibrary.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensanor.commonlib.util.ContextUtils;
import com.zensanor.commonlib.util.SpUtils;
import com.zensanor.permissionlibrary.PermissionConfig;
import com.zensanor.permissionlibrary.PermissionHelper2;
import com.zensanor.permissionlibrary.PermissionLog;
import com.zensanor.permissionlibrary.PermissionManager;
import com.zensanor.permissionlibrary.R;
import com.zensanor.permissionlibrary.listener.FragmentClickListener;
import com.zensanor.permissionlibrary.listener.ViewClickListener;
import com.zensanor.permissionlibrary.statistic.EventBuilderImpl;
import com.zensanor.permissionlibrary.statistic.EventKeys;

/**
 * 去设置申请权限的弹框
 */
public class PermissionSettingDialog extends BaseDialogFragment implements ViewClickListener{
    public static final String TAG = "PermissionSettingDialog";
    private TextView titleView;
    private TextView contentView;
    /**
     * Set once onCreateView inflates the view and cleared in onDestroy; setupWindow only reports
     * this flag.
     */
    private boolean viewCreated = false;


    /**
     * Preference keys read by trackFirstShow; both read as true when nothing is stored yet.
     */
    private static final String FIRST_SHOW_KEY = "permission_dialog_first_show_key";
    private static final String FROM_SETTING_FIRST_SHOW_KEY = "permission_dialog_from_setting_first_show_key";

    /**
     * 是否点击了去设置按钮
     */
    private boolean fromSettingClicked;

    /**
     * Returns whether the view was inflated and the dialog not yet destroyed, nothing about the
     * window itself.
     */
    public boolean setupWindow() {
        return viewCreated;
    }

    public static PermissionSettingDialog newInstance() {
        return new PermissionSettingDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        Context context = getContext();
        // Returning null leaves viewCreated false and the text views unset; updateDeniedStatus
        // repeats the same context check before it touches them.
        if (!ContextUtils.isContextUsable(context)) {
            return view;
        } else {
            viewCreated = true;
            view = inflater.inflate(R.layout.pms_dialog_permission_setting, container, false);
            ImageView topBgView = (ImageView) view.findViewById(R.id.pms_dialog_iv_top_bg);
            Drawable topBg = PermissionConfig.getInstance().getTopBackground();
            topBgView.setImageDrawable(topBg);
            // A hidden top image takes no space in the layout.
            topBgView.setVisibility(PermissionConfig.getInstance().isShowImage() ? View.VISIBLE : View.GONE);

            titleView = (TextView) view.findViewById(R.id.pms_dialog_tv_title);
            contentView = (TextView) view.findViewById(R.id.pms_dialog_tv_content);

            TextView cancelView = (TextView) view.findViewById(R.id.pms_dialog_tv_cancle);
            // The flag passed differs between the cancel and settings buttons; when null comes
            // back, the background from the layout is kept.
            Drawable bgDrawable = PermissionHelper2.createButtonBackground(context, true);
            if (bgDrawable != null) {
                cancelView.setBackgroundDrawable(bgDrawable);
            }
            // Both buttons go to onViewClick, which tells them apart by view id.
            cancelView.setOnClickListener(new FragmentClickListener(this));

            TextView settingView = (TextView) view.findViewById(R.id.pms_dialog_tv_set);
            bgDrawable = PermissionHelper2.createButtonBackground(context, false);
            if (bgDrawable != null) {
                settingView.setBackgroundDrawable(bgDrawable);
            }
            settingView.setOnClickListener(new FragmentClickListener(this));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text views are bound by the time their texts are filled.
        updateDeniedStatus();
    }

    /**
     * 更新被拒绝后的权限状态，以判别如何显示
     */
    public void updateDeniedStatus() {
        // Any failure while filling texts or tracking is only printed, so the dialog still shows.
        try {
            if (!ContextUtils.isContextUsable(getContext())) {
                return;
            }

            PermissionLog.logDebug("PermissionSettingDialog setDeniedStatus");

            titleView.setText(PermissionConfig.getInstance().getDialogTitle());
            String deniedText = PermissionHelper2.getDeniedPermissionText();
            String content = PermissionConfig.getInstance().getTipsText();
            // A configured tips text replaces the built two-step message entirely.
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            } else {
                String step1Text = getString(R.string.pms_dialog_title_content, deniedText, PermissionManager.processName);
                String step2Text = getString(R.string.pms_dialog_title_step2, deniedText, PermissionManager.processName);

                // Only step 2 is bold: a 20-character step1Text followed by a 15-character
                // step2Text bolds positions 20 to 35, and SPAN_EXCLUSIVE_INCLUSIVE also makes text
                // later appended at the end bold.
                int startIndex = step1Text.length();
                SpannableStringBuilder sp = new SpannableStringBuilder(step1Text);
                sp.append(step2Text);
                int endIndex = sp.length();
                sp.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                contentView.setText(sp);
            }

            //第一次显示出来应该算一次弹出，上传统计
            trackFirstShow();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * On the very first show (stored flag still true) SHOW_FIRST_BG is reported. On later shows
     * ENTER_BG is reported only when this instance had its settings button clicked and the stored
     * from-setting flag is true. The first-show flag is then set to false, so SHOW_FIRST_BG goes
     * out once per stored preferences.
     */
    private void trackFirstShow() {
        boolean first = SpUtils.getBoolean(FIRST_SHOW_KEY, true);
        //是否第一次从权限设置回来
        boolean fromSettingFirst = SpUtils.getBoolean(FROM_SETTING_FIRST_SHOW_KEY, true);
        if (first) {
            EventBuilderImpl.create().setPage(EventKeys.DialogKeys.TSY).setExtra(PermissionHelper2.deniedPermissionText).setAction(
                    EventKeys.ActionKeys.SHOW_FIRST_BG).commit();
        } else {
            if (fromSettingClicked && fromSettingFirst) {
                EventBuilderImpl.create().setPage(EventKeys.DialogKeys.TSY).setExtra(PermissionHelper2.deniedPermissionText).setAction(
                        EventKeys.ActionKeys.ENTER_BG).commit();
            }
        }

        SpUtils.putBoolean(FIRST_SHOW_KEY, false);
    }

    //点击去设置时上传数据
    private void trackGoSettings() {
        // With page tsy, element qsz and action dj, an empty denied text gives the key tsy_qsz_dj,
        // since buildKey skips empty parts.
        EventBuilderImpl.create().setPage(EventKeys.DialogKeys.TSY).setExtra(PermissionHelper2.deniedPermissionText).setElement(
                EventKeys.PositionKeys.QSZ).setAction(EventKeys.ActionKeys.CLICK).commit();
    }

    private void trackCancelClick() {
        EventBuilderImpl.create().setPage(EventKeys.DialogKeys.TSY).setExtra(PermissionHelper2.deniedPermissionText).setElement(
                EventKeys.PositionKeys.QX).setAction(EventKeys.ActionKeys.CLICK).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that setupWindow reports false after destruction.
        viewCreated = false;
    }

    @Override
    public void onViewClick(View grapedView) {
        int viewId = grapedView.getId();
        // Cancel reports its click and opens the tips dialog with TSY as the source tag; this
        // dialog is not dismissed here.
        if (viewId == R.id.pms_dialog_tv_cancle) {
            trackCancelClick();
            PermissionHelper2.showTipsDialog(getActivity(), EventKeys.DialogKeys.TSY);
        } else if (viewId == R.id.pms_dialog_tv_set) {
            //点击了去设置
            fromSettingClicked = true;
            trackGoSettings();
            // fromSettingClicked is set before the request, so a later updateDeniedStatus on this
            // same instance can report ENTER_BG.
            PermissionHelper2.requestFirstPermission();
        }
    }
}
