/*
 * Shows a notice after a permission request has been blocked, with the app label in its text and a
 * single acknowledge button. onCreateView inflates the layout, styles the button and wires its
 * click to report a WXTS event with sourceTag as extra, then dismiss. onActivityCreated blocks the
 * back key and fills the description. The tag must be set through setSourceTag before the click
 * for it to appear in the event.
 */
package com.zensanor.permissionlibrary.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensanor.commonlib.util.ContextUtils;
import com.zensanor.commonlib.util.PackageUtils2;
import com.zensanor.permissionlibrary.PermissionHelper2;
import com.zensanor.permissionlibrary.R;
import com.zensanor.permissionlibrary.listener.FragmentClickListener;
import com.zensanor.permissionlibrary.listener.ViewClickListener;
import com.zensanor.permissionlibrary.statistic.EventBuilderImpl;
import com.zensanor.permissionlibrary.statistic.EventKeys;

/**
 * 被禁止申请权限后的提醒弹窗
 */
public class PermissionTipsDialog extends BaseDialogFragment {
    public static final String TAG = "PermissionTipsDialog";
    private TextView descView;
    private TextView knowButton;
    /**
     * True from inflation until onDestroy; setupWindow returns it.
     */
    private boolean attached = false;
    /**
     * Used as the event extra; when null or empty it becomes an empty part that buildKey leaves
     * out.
     */
    private String sourceTag;

    public boolean setupWindow() {
        return attached;
    }

    public static PermissionTipsDialog newInstance() {
        return new PermissionTipsDialog();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With an unusable context no view is made, so descView stays null and onActivityCreated
        // skips the text.
        if (!ContextUtils.isContextUsable(getContext())) {
            return null;
        }
        attached = true;
        View view = inflater.inflate(R.layout.pms_dialog_permission_tips, container, false);
        descView = (TextView) view.findViewById(R.id.tips_dialog_tv_desc);
        knowButton = (TextView) view.findViewById(R.id.tips_dialog_tv_know);
        Drawable bgDrawable = PermissionHelper2.createButtonBackground(getContext(), false);
        if (bgDrawable != null) {
            knowButton.setBackgroundDrawable(bgDrawable);
        }
        knowButton.setOnClickListener(new FragmentClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View grapedView) {
                // If tracking throws, the exception is only printed and the dialog still closes.
                try {
                    EventBuilderImpl.create().setPage(EventKeys.DialogKeys.WXTS).setExtra(sourceTag).setElement(EventKeys.PositionKeys.ZDL).setAction(EventKeys.ActionKeys.CLICK).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Allowing state loss avoids the exception a plain dismiss throws when the click
                // arrives after the host saved its state.
                dismissAllowingStateLoss();
            }
        }));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Returning true for KEYCODE_BACK consumes it, so the back key does not dismiss the
            // dialog; other keys get default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        Context context = getContext();
        // Each guard skips the text on a missing view, context, resources or empty label, leaving
        // the description from the layout.
        if (descView != null && context != null && context.getApplicationContext() != null) {
            String appName = PackageUtils2.getAppLabel(context, context.getApplicationContext().getPackageName());
            if (!TextUtils.isEmpty(appName) && getResources() != null) {
                String text = getResources().getString(R.string.pms_dialog_tips, appName);
                descView.setText(text);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that setupWindow reports false after destruction.
        attached = false;
    }
}
