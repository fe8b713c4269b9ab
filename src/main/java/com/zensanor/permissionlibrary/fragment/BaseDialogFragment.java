/*
 * Restyles its dialog window once the host activity is created: half dimmed behind, transparent
 * background, a fixed width from a dimension resource with content height, no cancel on outside
 * touch, and the title divider made transparent. isShowing tells callers whether a dialog exists
 * and is visible.
 */
package com.zensanor.permissionlibrary.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zensanor.permissionlibrary.R;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because by now getDialog returns the dialog this fragment built, so its window
        // can be styled.
        setupWindow();
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        // False when no dialog exists, or when it exists but is hidden.
        return dialog != null && dialog.isShowing();
    }

    private void setupWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {

            removeTitleDivider(dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                //dimAmount在0.0f和1.0f之间，0.0f完全不暗，1.0f全部变暗
                window.setDimAmount(0.5f);
                //透明背景
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 设置宽度
                window.setLayout((int) getResources().getDimension(R.dimen.pms_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    private void removeTitleDivider(Dialog dialog) {
        try {
            if (dialog != null && dialog.getContext() != null) {
                // Looks the divider up by its framework resource name; if no view is found nothing
                // changes, and any exception is only logged.
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
