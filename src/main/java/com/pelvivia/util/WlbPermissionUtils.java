/*
 * Checks and requests runtime permissions. hasPermissions tests each permission against the app's
 * own pid and uid. requestPermissions first confirms that the caller is an Activity or an
 * android.app.Fragment and that WlbUtilities.ATLEAST_API_23 is true. It then hands the array and
 * request code to that object's requestPermissions, whose answer arrives in its
 * onRequestPermissionsResult.
 */
package com.pelvivia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class WlbPermissionUtils {
    private static final String TAG = WlbPermissionUtils.class.getSimpleName();

    /**
     * Any other object type, or a false ATLEAST_API_23, logs an error and returns false, so no
     * request is made.
     */
    private static boolean checkCallingObjectSuitability(Object object) {
        boolean isActivity = object instanceof Activity;
        boolean isFragment = object instanceof Fragment;
        final boolean fromPreMarshmallow = !WlbUtilities.ATLEAST_API_23;

        if (!isFragment && !isActivity) {
            WlbLogger.t(TAG).e("Caller must be an Activity or a Fragment.");
            return false;
        }

        //RequestPermission 必须 targetSdk >= 23
        if (fromPreMarshmallow) {
            WlbLogger.t(TAG).e("Target SDK needs to be greater than 23");
            return false;
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void executePermissionsRequest(Object object, String[] perms, int requestCode) {
        //调用 requestPermission API
        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (context == null || perms == null) {
            return false;
        }

        // Stops at the first denied permission: with coarse granted and fine denied, the result is
        // false. An empty array gives true because the loop never runs.
        boolean hasAllPermissions = true;
        for (String perm : perms) {
            boolean hasPerm = (context.checkPermission(perm, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }

    public static void requestPermissions(Object object, int requestCode, String... perms) {
        // A null object or permission array returns silently without a request.
        if (object == null) {
            return;
        }

        if (perms == null) {
            return;
        }

        if (checkCallingObjectSuitability(object)) {
            executePermissionsRequest(object, perms, requestCode);
        }
    }

}
