/*
 * A loading dialog that can only be built through create, which applies the PopupDialogNormal
 * theme; dialog_home_loading is inflated as its content when the dialog is first created. Like
 * ActivityDialog, show and dismiss do nothing unless the stored Context is an Activity that
 * ActivityUtils does not flag as unusable, so a late call is dropped.
 */
package com.torvivik.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivik.R;
import com.torvivik.common.ActivityUtils;

public class LoadingDialog2 extends Dialog {

    private Context context;

    private LoadingDialog2(Context context) {
        this(context,R.style.PopupDialogNormal);
        this.context=context;
    }

    private LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    public static LoadingDialog2 create(Context context){
        return new LoadingDialog2(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_home_loading, null);
        setContentView(view);
    }

    private boolean isContextValid() {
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
        // The isShowing check makes dismissing a dialog that never appeared a no-op.
        if (isShowing() && isContextValid()) {
            super.dismiss();
        }
    }

}
