/*
 * Wraps a Dialog so that show and dismiss run only while the Context it was built with is an
 * Activity that ActivityUtils does not report as unusable; otherwise both calls are silently
 * dropped. Subclasses get two width presets for their layout params.
 */
package com.torvivik.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.torvivik.common.ActivityUtils;
import com.torvivik.util.DisplayUtils;

/**
 * 可以感知Dialog的所有者——Activity状态的Dialog
 * 如果Activity已经销毁了，那么该Dialog就显示不了
 */
public class ActivityDialog extends Dialog {

    protected Context context;

    public ActivityDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected ViewGroup.LayoutParams createDialogLayoutParams() {
        // Width is the screen width less DisplayUtils' pixel size for 80dp, leaving a side margin;
        // height wraps the content.
        final int width = DisplayUtils.getScreenWidth() - DisplayUtils
                .dipToPx(ActivityDialog.this.getContext(), 80.0f);
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected ViewGroup.LayoutParams createFullWidthLayoutParams() {
        return new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(), ViewGroup.LayoutParams
                .WRAP_CONTENT);
    }

    protected boolean isContextValid() {
        return null != context && context instanceof Activity
                && !ActivityUtils.isUnusable((Activity) context);
    }

    @Override
    public void show() {
        if(isContextValid()){
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing() && isContextValid()) {
            super.dismiss();
        }
    }

}
