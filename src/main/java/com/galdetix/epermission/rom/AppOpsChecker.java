/*
 * Decides whether the calling app is allowed an app operation. It looks up the named integer
 * constant on AppOpsManager by reflection and passes it, with the app's uid and package name, to
 * checkOpNoThrow. The OP_NAME_* strings are the field names used for that lookup. Any failure
 * along the way leaves the answer as allowed, so callers get false only when the platform reports
 * a mode other than MODE_ALLOWED.
 */
package com.galdetix.epermission.rom;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppOpsChecker {
    // Operation names
    public static final String OP_NAME_SYSTEM_ALERT_WINDOW = "OP_SYSTEM_ALERT_WINDOW";

    public static final String OP_NAME_WRITE_SETTINGS = "OP_WRITE_SETTINGS";

    public static final String OP_NAME_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static final String OP_NAME_READ_PHONE_STATE = "OP_READ_PHONE_STATE";

    public static final String OP_NAME_ACCESS_NOTIFICATIONS = "OP_ACCESS_NOTIFICATIONS";

    public static final String OP_NAME_READ_EXTERNAL_STORAGE = "OP_READ_EXTERNAL_STORAGE";

    public static final String OP_NAME_WRITE_EXTERNAL_STORAGE = "OP_WRITE_EXTERNAL_STORAGE";

    public static final String OP_NAME_FINE_LOCATION = "OP_FINE_LOCATION";

    public static final String OP_NAME_COARSE_LOCATION = "OP_COARSE_LOCATION";

    public static final String OP_NAME_CAMERA = "OP_CAMERA";

    public static final String OP_NAME_REQUEST_INSTALL_PACKAGES = "OP_REQUEST_INSTALL_PACKAGES";

    // --------------------------------------------------------------------------------
    //                       Handling app op check
    // --------------------------------------------------------------------------------
    // Name of AppOpsManager.checkOpNoThrow()
    public static final String CHECK_OP_METHOD_NAME = "checkOpNoThrow";

    private static final int FALLBACK_OP_CODE = 4;

    /**
     * Returns true without checking when the context is null, opStr is empty or the platform is
     * below JELLY_BEAN_MR2, so callers treat those cases as allowed.
     */
    @SuppressLint("NewApi")
    public static boolean isOpAllowed(Context context, String opStr) {
        if (context == null || TextUtils.isEmpty(opStr) || Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        // Starts as true so that any exception caught below, such as an unknown op name or a
        // failed invoke, returns true.
        boolean opPassed = true;
        try {
            int checkOpResult;
            Class<AppOpsManager> clazz = AppOpsManager.class;
            Method checkOpNoThrowMethod = clazz.getMethod(CHECK_OP_METHOD_NAME, int.class, int.class, String.class);
            // opStr must be an exact AppOpsManager field name such as "OP_CAMERA"; a name the
            // platform lacks throws NoSuchFieldException and ends in true.
            Field opField = clazz.getDeclaredField(opStr);
            // The field is static, so the object passed to get is ignored and the constant's int
            // value comes back boxed.
            int opValue = (Integer)opField.get(Integer.class);

            ApplicationInfo appInfo = context.getApplicationInfo();
            // Falls back to uid 0 when the context has no ApplicationInfo.
            int uid = appInfo == null ? 0 : appInfo.uid;

            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            checkOpResult = (Integer)checkOpNoThrowMethod.invoke(appOpsManager, new Object[]{opValue, uid, context.getPackageName()});
            // Only MODE_ALLOWED passes; MODE_IGNORED, MODE_ERRORED or MODE_DEFAULT all give false.
            opPassed = (checkOpResult == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable t) {
        }

        return opPassed;
    }

}
