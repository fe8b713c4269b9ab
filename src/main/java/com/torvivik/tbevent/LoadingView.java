/*
 * Creates one cancelable LoadingDialog on the first show and reuses it. show is skipped while the
 * activity is unusable. dismiss does nothing before any show, and release also drops both
 * references.
 */
package com.torvivik.tbevent;

import android.app.Activity;

import com.torvivik.common.ActivityUtils;
import com.torvivik.view.LoadingDialog;

/**
 * The loading indicator of the Taobao event page while the goods of the page are looked up.
 */
public class LoadingView {
    private Activity activity;
    private LoadingDialog dialog;

    public LoadingView(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (!ActivityUtils.isUnusable(activity)) {
            if (dialog == null) {
                dialog = new LoadingDialog(activity).setCancelable(true);
            }
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void release() {
        dismiss();
        // Dropping the references lets the activity be collected if this object outlives it.
        dialog = null;
        activity = null;
    }
}
