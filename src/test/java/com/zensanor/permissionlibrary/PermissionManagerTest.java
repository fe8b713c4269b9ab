/*
 * Robolectric tests of PermissionManager's flow inside a plain FragmentActivity. checkPermissions
 * shows a request page in the activity, and its request button starts PermissionActivity. The test
 * answers that activity's permission request and result by hand. A denied necessary permission
 * must lead to PermissionSettingDialog, and that dialog's button must lead through the settings
 * page back to the listener. Each test calls PermissionManager.init and sets PermissionCore's
 * items before checkPermissions. idle() runs the main looper after each step, because fragment and
 * dialog transactions are committed in posted tasks.
 */
package com.zensanor.permissionlibrary;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galdetix.epermission.PermissionActivity;
import com.zensanor.permissionlibrary.fragment.PermissionSettingDialog;
import com.zensanor.permissionlibrary.fragment.PermissionTipsDialog;
import com.zensanor.permissionlibrary.model.PermissionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void firstLaunchWithANecessaryPermissionDeniedShowsTheSettingDialogWhoseButtonReachesTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionManager.init(app);
        PermissionItem phone = new PermissionItem();
        phone.title = "phone";
        phone.permission = READ_PHONE_STATE;
        // Marks the permission as necessary. The test expects denying it to open the setting
        // dialog.
        phone.necessary = true;
        ArrayList<PermissionItem> items = new ArrayList<>();
        items.add(phone);
        // As the app styles it at start.
        PermissionManager.getPermissionCore().setPermissionItems(items)
                .setDescribe("we need these").setPrivacyText("<privacy>").setShowImage(true);
        final List<String> calls = new ArrayList<>();
        // Records which callback fires. By the end, only a single "confirm" may be recorded.
        PermissionManager.addListener(new PermissionUiCallback() {
            public void onConfirm() { calls.add("confirm"); }
            public void onCancel() { calls.add("cancel"); }
            public void onConfirm(String source) { calls.add("privacy"); }
            public void onCancel(String source) { calls.add("agreement"); }
        });
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();

        PermissionManager.checkPermissions(activity);
        idle();
        assertEquals("we need these", text(activity.findViewById(R.id.pms_tv_permission_desc)));
        // The tip text must include the privacy text given above.
        assertTrue(text(activity.findViewById(R.id.pms_tv_tip)).contains("<privacy>"));
        activity.findViewById(R.id.pms_tv_request).performClick();
        idle();
        ActivityController<PermissionActivity> request = startedPermissionActivity(app);
        // Answers the request PermissionActivity made with a denial, reusing its own request code
        // and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(request.get()).getLastRequestedPermission();
        request.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Ends the request activity, as the system would once it has answered.
        request.pause().stop().destroy();
        idle();

        PermissionSettingDialog dialog = (PermissionSettingDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(PermissionSettingDialog.TAG);
        assertNotNull("a denied necessary permission opens the setting dialog", dialog);
        assertTrue(dialog.isShowing());
        // The top image is shown because setShowImage(true) was set.
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.pms_dialog_iv_top_bg).getVisibility());

        dialog.getDialog().findViewById(R.id.pms_dialog_tv_set).performClick();
        idle();
        // The setting dialog's button starts a new PermissionActivity, which in turn opens the
        // app's details settings page.
        request = startedPermissionActivity(app);
        Intent settings = shadowOf(request.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Nothing has been reported to the listener yet.
        assertEquals(0, calls.size());

        // Granted in the settings page; back in the app the page re-checks and lets the app through.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Pausing the host mirrors the settings page covering it; resuming it below brings the app
        // back to the front.
        host.pause();
        // Hands the request activity its result with request code 1 and result code 0.
        request.get().onActivityResult(1, 0, null);
        request.pause().stop().destroy();
        host.resume();
        idle();
        assertEquals(1, calls.size());
        assertEquals("confirm", calls.get(0));
        // After the app is let through, the fragment tagged "PermissionFragment" is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionFragment"));
    }

    @Test
    public void thinkingAgainShowsOneTipsDialogHoweverOftenAndItsButtonClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionManager.init(app);
        PermissionItem phone = new PermissionItem();
        // Not marked necessary, so this test follows only the tips path.
        phone.permission = READ_PHONE_STATE;
        ArrayList<PermissionItem> items = new ArrayList<>();
        items.add(phone);
        PermissionManager.getPermissionCore().setPermissionItems(items);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionManager.checkPermissions(activity);
        idle();

        activity.findViewById(R.id.pms_tv_consider).performClick();
        idle();
        // Asked again while it is open (as the setting dialog's cancel button does).
        PermissionHelper2.showTipsDialog(activity, "tsy");
        idle();
        List<PermissionTipsDialog> tips = tipsDialogs(activity);
        // However often it is asked for, only one tips dialog may exist.
        assertEquals(1, tips.size());
        tips.get(0).getDialog().findViewById(R.id.tips_dialog_tv_know).performClick();
        idle();
        // Its button removes the dialog from the fragment manager.
        assertEquals(0, tipsDialogs(activity).size());
    }

    private static List<PermissionTipsDialog> tipsDialogs(FragmentActivity activity) {
        // Gathers every PermissionTipsDialog the activity's fragment manager holds, so duplicate
        // dialogs would be counted.
        List<PermissionTipsDialog> tips = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PermissionTipsDialog) tips.add((PermissionTipsDialog) fragment);
        }
        return tips;
    }

    private static ActivityController<PermissionActivity> startedPermissionActivity(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // The next activity started must be PermissionActivity, built here from the intent that
        // started it.
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, started).setup();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs every main-looper task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
