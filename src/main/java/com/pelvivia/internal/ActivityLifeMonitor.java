/*
 * Tracks each activity of the app from creation to destruction so that all of them can be finished
 * together. It also forwards resume, pause and stop events to ForegroundRecorder and LaunchData.
 * The first resume also triggers a one-time permission request when WlbConfigure enables it and
 * the device is at least API 23.
 */
package com.pelvivia.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.model.ForegroundRecorder;
import com.pelvivia.internal.model.LaunchData;
import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityLifeMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityLifeMonitor.class.getSimpleName();

    private Context mContext;

    /**
     * Activities are added in onActivityCreated and removed in onActivityDestroyed, so the list
     * holds those not yet destroyed, in creation order.
     */
    private List<Activity> mRunningActivityList = new LinkedList<Activity>();

    private boolean mHasRequestPermissions;

    public ActivityLifeMonitor(Context context) {
        mContext = context;
    }

    /**
     * The flag is set in both branches, so the check runs only on the first resume this instance
     * sees, even when the request is skipped.
     */
    private void requestPermissionOnce(final Activity activity) {
        if (!mHasRequestPermissions) {
            if (WlbConfigure.isRequestPermissionsEnable() && WlbUtilities.ATLEAST_API_23) {
                SdkAppState.requestNecessaryPermissions(activity);
                mHasRequestPermissions = true;
            } else {
                mHasRequestPermissions = true;
            }
        }
    }

    public void finishAllActivity() {
        WlbLogger.t(TAG).i("finishAllActivity");
        if (WlbCollectionUtils.isNotValid(mRunningActivityList)) {
            return;
        }
        // Iterates over a copy so that the running list can change during the loop, for example
        // through onActivityDestroyed. Activities already finishing are skipped.
        List<Activity> tempList = new ArrayList<>(mRunningActivityList);
        for (Activity activity : tempList) {
            if (!activity.isFinishing()) {
                WlbLogger.t(TAG).i("finish activity\uff1a %s", activity.getComponentName().flattenToShortString());
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mRunningActivityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ForegroundRecorder.onResume(activity);

        // Runs between the ForegroundRecorder and LaunchData updates, so both receive every resume
        // whether or not permissions are requested.
        requestPermissionOnce(activity);

        LaunchData.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LaunchData.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ForegroundRecorder.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mRunningActivityList.remove(activity);
    }
}
