/*
 * Passes a first-start permission page in a Robolectric test. It drains the main looper so the
 * page is shown, then clicks its request button. It builds the PermissionActivity that the click
 * started from the recorded intent, and grants every permission that activity last asked for.
 */
package com.torvivik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.galdetix.epermission.PermissionActivity;
import com.zensanor.permissionlibrary.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The app's permission gate (permission.PermissionHelper) as a user passes it on a first start: the
 * permission page over the given screen, its request button, and the system's answer granting all.
 */
public final class PermissionGate {
    private PermissionGate() {
    }

    public static void grantAll(FragmentActivity screen) {
        Application app = (Application) screen.getApplicationContext();
        // Posted main-thread work has to run before the click, so the page over the screen is in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.pms_tv_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<PermissionActivity> request = Robolectric.buildActivity(PermissionActivity.class, started).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(request.get()).getLastRequestedPermission();
        // Granting in the shadow application as well as through the callback keeps later
        // permission checks answering granted.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        request.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // The request screen is torn down and the looper drained, so work the result triggered has
        // run before the caller continues.
        request.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
