/*
 * Used in three steps, newInstance, then with2 with the activity, then requestPermission; the flow
 * runs over a null activity if with2 was skipped. requestPermission copies the app's permission
 * items into the library and registers this object as a listener. The library answers through
 * onConfirm or onCancel. Each of these removes the listener on a later main-loop turn, then either
 * tells the activity it may go on or finishes it. The overloads taking a privacy or agreement
 * string do nothing here.
 */
package com.torvivik.permission;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.torvivik.permission.api.IPermissionCallback;
import com.zensanor.commonlib.util.ContextUtils;
import com.zensanor.permissionlibrary.PermissionUiCallback;

/**
 * The app's permission gate: hands the app's permission items to the permission library, runs its
 * flow over the given activity and calls the activity's onPermissionGrant once the flow lets it
 * through.
 */
public class PermissionHelper implements PermissionUiCallback {
    /**
     * Set by with2 and kept until one of the callbacks uses it.
     */
    private FragmentActivity activity;

    public static PermissionHelper newInstance() {
        return new PermissionHelper();
    }

    public PermissionHelper with2(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    public void requestPermission() {
        // The outer name is the library's manager; PermissionManager without a package is the
        // app's own class, whose list is copied in on every request.
        com.zensanor.permissionlibrary.PermissionManager.getPermissionCore()
                .setPermissionItems(PermissionManager.getInstance().getMPermissionList());
        // Added once per request and removed only in onConfirm or onCancel.
        com.zensanor.permissionlibrary.PermissionManager.addListener(this);
        com.zensanor.permissionlibrary.PermissionManager.checkPermissions(activity);
    }

    /** After the library's notification loop, which must not see its listener list change. */
    private void removeListener() {
        // Posting to the main looper delays removal until the current callback has returned.
        new Handler(Looper.getMainLooper()).post(() -> com.zensanor.permissionlibrary.PermissionManager.removeListener(this));
    }

    @Override
    public void onConfirm() {
        removeListener();
        // An activity without IPermissionCallback is not told anything; only the listener is
        // removed.
        if (activity instanceof IPermissionCallback) {
            ((IPermissionCallback) activity).onPermissionGrant();
        }
    }

    @Override
    public void onCancel() {
        removeListener();
        // The flow could not run over this activity, so it does not stay open waiting.
        if (ContextUtils.isContextUsable(activity)) {
            // The activity is finished only while ContextUtils still reports it usable.
            activity.finish();
        }
    }

    @Override
    public void onConfirm(String privacy) {
    }

    @Override
    public void onCancel(String agreement) {
    }
}
