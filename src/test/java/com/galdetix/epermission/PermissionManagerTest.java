/*
 * Drives the permission library end to end under Robolectric: a request or a settings helper
 * starts PermissionActivity, the test builds that activity from the started intent, answers as a
 * user who refuses, tears the activity down, and drains the main looper so the callback runs. The
 * first test checks that only the permission not yet held is asked for, and that the result is
 * split into denied and granted lists. The second checks that each settings helper opens its own
 * settings page and reports denial when nothing changed there.
 */
package com.galdetix.epermission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.galdetix.epermission.base.PermissionStrategy;
import com.galdetix.epermission.callback.ListPermissionCallback;
import com.galdetix.epermission.callback.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void requestAsksOnlyForTheMissingPermissionAndAnswersGrantedAndDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is already held before the request, so the activity should ask for
        // CAMERA alone.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Holds the two lists in the order onResult receives them, denied first and granted
        // second, so one equality check at the end covers both.
        final List<List<String>> answer = new java.util.ArrayList<>();
        PermissionManager.request(app, READ_PHONE_STATE, CAMERA).createRequest(new ListPermissionCallback() {
            @Override
            public void onResult(List<String> denied, List<String> granted) {
                answer.add(denied);
                answer.add(granted);
            }

            @Override
            public void onGranted(List<String> granted) {
                // Reaching onGranted would mean every permission was held; CAMERA is refused
                // below, so this must not run.
                fail("camera is not granted");
            }
        });
        // The request posts the activity start to the main looper, so it has to run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, and the activity issues its permission request
        // during these.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, started).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);

        // Answers with the activity's own request code so it matches its pending request, with one
        // DENIED entry for the one permission asked.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().stop().destroy();
        // The callback runs only after the activity is destroyed and the looper has run, giving
        // [[CAMERA], [READ_PHONE_STATE]].
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(Collections.singletonList(CAMERA), Collections.singletonList(READ_PHONE_STATE)), answer);
    }

    @Test
    public void settingsHelpersOpenTheirSettingsPagesAndReportDenialWhenNothingChanged() {
        Application app = RuntimeEnvironment.getApplication();
        // With notifications off, the notification helper has nothing granted to report.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        PermissionStrategy[] helpers = {PermissionManager.createSettingsHelper(app),
                PermissionManager.createCheckHelper(app), PermissionManager.createDialogHelper(app)};
        // pages[i] is the settings action expected from helpers[i], so both arrays must keep the
        // same order.
        String[] pages = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"};
        for (int i = 0; i < helpers.length; i++) {
            // A new list for each helper, so one helper's answer cannot satisfy the next helper's
            // check.
            final List<String> answer = new java.util.ArrayList<>();
            helpers[i].createRequest(new PermissionCallback() {
                public void onGranted() { answer.add("granted"); }
                public void onDenied() { answer.add("denied"); }
            });
            ActivityController<PermissionActivity> controller =
                    Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            assertEquals(pages[i], shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
            // Comes back from the settings page with result code 0, which is RESULT_CANCELED, and
            // no data.
            controller.get().onActivityResult(1, 0, null);
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one "denied" and no "granted" for every helper.
            assertEquals(Collections.singletonList("denied"), answer);
        }
    }
}
