/*
 * Checks that the patch check HotPatchManager makes during a start is reported to the stub's
 * stats_2345 log with the app's version, "1.0". Before the class, HotPatchManager's private static
 * throttle fields are reset by reflection so the start can check again. The test waits for the
 * day's log send and any check already running to end, then runs LaunchActivity into MainActivity.
 * It finds the event by decoding each log the server took.
 */
package com.torvivik.hotfix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdetix.magician.api.upgrade.HotPatchManager;
import com.sdk.statistic2345.Statistic;
import com.torvivik.activity.LaunchActivity;
import com.torvivik.activity.MainActivity;
import com.torvivik.testing.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/** The hot-patch SDK's reports of a start reach its statistics (stats_2345) as the start's screens come and go. */
@RunWith(RobolectricTestRunner.class)
public class HotFixManagerTest {
    private static final String APP_KEY = "YOUR_HOTFIX_APP_KEY";

    @BeforeClass
    public static void serverBeforeTheStart() throws Exception {
        // The server must be up before the start's reports are sent.
        LocalServer.start();
        // A check runs at most once in 3 minutes per process, and this test's start stands for a new one. (Before
        // the JVM's first start there is no main looper, and HotPatchManager, which needs it, isn't set up yet.)
        if (Looper.getMainLooper() != null) {
            set("lastCheckTime", 0L);
            set("checkInProgress", false);
        }
    }

    @Test
    public void theStartsPatchCheckIsSentWithTheAppsVersion() throws Exception {
        // The start sent the day's log. The check's report is counted once the main thread runs, and is
        // kept for the next send (a send clears what it counted meanwhile).
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Polls in real time until a log has arrived and Statistic's private static sLogSending is
        // false, or ten seconds pass; on timeout it carries on without failing.
        while ((sent().length() == 0 || (boolean) get(Statistic.class, "sLogSending")) && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        // The start must begin its own check, so any check already in flight has to finish first.
        LocalServer.await(() -> !(boolean) get(HotPatchManager.class, "checkInProgress"), 10, TimeUnit.SECONDS);

        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent from the package manager builds LaunchActivity as the home screen
        // would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        // Advances the clock three seconds so the launch screen's posted work runs; MainActivity
        // is then built from the intent it started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The launch screen is paused, as it is when the next screen covers it.
        launch.pause();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // The event may reach the server only with a later send, so the test polls for up to ten
        // seconds before reading its version.
        LocalServer.await(() -> action("magician_patch_request_success") != null, 10, TimeUnit.SECONDS);
        assertEquals("1.0", action("magician_patch_request_success").getString("version"));
    }

    /** The logs stats_2345 took, each the XOR (with the app key) of the log's JSON, in Base64. */
    private static JSONArray sent() {
        try {
            // Any failure of the admin call or the parse yields an empty array, so callers that
            // poll treat it as nothing sent yet.
            return new JSONArray(LocalServer.admin("GET", "get/stats_2345", null));
        } catch (Exception nothingYet) {
            return new JSONArray();
        }
    }

    /** The count of this event in a log stats_2345 took, or null. */
    private static JSONObject action(String event) {
        JSONArray sent = sent();
        try {
            for (int i = 0; i < sent.length(); i++) {
                // Each log's data field is Base64-decoded, then XORed byte by byte with the UTF-8
                // bytes of APP_KEY, repeating the key: with a four-byte key, byte 5 is XORed with
                // key byte 1.
                byte[] log = Base64.getDecoder().decode(sent.getJSONObject(i).getString("data"));
                byte[] key = APP_KEY.getBytes(StandardCharsets.UTF_8);
                for (int b = 0; b < log.length; b++) {
                    log[b] ^= key[b % key.length];
                }
                // A log without an action array gives null, and the loop below skips it.
                JSONArray actions = new JSONObject(new String(log, StandardCharsets.UTF_8)).optJSONArray("action");
                for (int a = 0; actions != null && a < actions.length(); a++) {
                    if (event.equals(actions.getJSONObject(a).getString("actionID"))) {
                        return actions.getJSONObject(a);
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors become unchecked so the method can be called inside the polling lambdas.
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static Object get(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // The fields read are static, so no instance is passed.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String name, Object value) throws ReflectiveOperationException {
        Field f = HotPatchManager.class.getDeclaredField(name);
        f.setAccessible(true);
        // Writes the private static field of HotPatchManager; callers pass a value of the field's
        // own type, such as 0L for a long.
        f.set(null, value);
    }
}
