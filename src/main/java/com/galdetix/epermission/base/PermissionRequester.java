/*
 * Base of every request run through PermissionActivity: start() hands this object to that
 * activity, which reports its lifecycle and results back through the two implemented interfaces,
 * and onResume() turns a return to the foreground into notifyDenied().
 */
package com.galdetix.epermission.base;

import android.content.Context;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.callback.PermissionResultListener;
import com.galdetix.epermission.callback.RequestLifecycleListener;

public abstract class PermissionRequester implements RequestLifecycleListener,
        PermissionResultListener {

    public final static int REQUEST_CODE = 1;
    protected Context context;

    public PermissionRequester(Context context) {
        this.context = context;
    }

    abstract public void request();

    @Override
    public void start() {
        PermissionActivity.start(context, this);
    }

    @Override
    public void onResume() {
        notifyDenied();
    }

    /**
     * 通知结果
     */
    public abstract void notifyDenied();
}
