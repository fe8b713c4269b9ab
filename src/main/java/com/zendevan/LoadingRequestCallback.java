/*
 * Wraps a request with ClickThrottle's shared loading dialog. onBeforeRequest shows the dialog
 * with the stored message and cancel flag, and onAfterRequest dismisses it. onError only shows a
 * toast. The dialog is a single static, so a second request started while one is running replaces
 * the first request's dialog, and whichever request finishes first closes it.
 */
package com.zendevan;

import android.content.Context;

import com.zendevan.library1.network.callback.Response2345Callback;
import com.torvivik.util.ToastUtil;

import okhttp3.Request;

/** A request callback that shows a loading dialog while the request runs and toasts a network error. */
public class LoadingRequestCallback extends Response2345Callback {
    private final Context context;
    private final String message;
    private final boolean cancelable;

    public LoadingRequestCallback(Context context, String message) {
        // Requests made through this constructor get a dialog the user cannot cancel.
        this(context, message, false);
    }

    public LoadingRequestCallback(Context context, String message, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void onBeforeRequest(Request request) {
        ClickThrottle.showLoading(context, message, cancelable);
    }

    @Override
    public void onAfterRequest() {
        ClickThrottle.dismissLoading();
    }

    @Override
    public void onError(Exception e) {
        ToastUtil.showShortToast(context.getString(R.string.network_exception));
    }
}
