/*
 * Checks that the statistics helper's events reach the stub server through the SDK's real upload,
 * with the clock driven by the test. Every test reinitialises the helper, restarts the SDK's
 * commit loops and drains its worker thread. advance then moves Robolectric's clock and pokes the
 * worker so due batches and uploads run, while event, pageEvent and uploads read the server's
 * stored events or request log back through the admin interface. Order matters: the 300 ms batch
 * must be committed before a 30 s tick can upload it.
 */
package com.torvivik.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvivia.internal.WorkerHandler;
import com.pelvivia.internal.client.WlbClientManager;
import com.torvivik.activity.LaunchActivity;
import com.torvivik.activity.MainActivity;
import com.torvivik.testing.LocalServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Events recorded through the app's statistics helper go to stats.example in the SDK's periodic
 * upload (every 30 s, events batched for 300 ms first). The SDK's clock is Robolectric's, so the
 * tests move it on; the upload itself is real HTTP to stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class WlbStatisticHelperTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        WlbStatisticHelper.init(RuntimeEnvironment.getApplication(), "test_channel", false, null, null);
        // The SDK starts once per JVM and Robolectric drops looper messages after each test, so the
        // commit loops are started again here.
        WlbClientManager.onReady();
        // Lets the work onReady queued on the worker finish before the test records anything.
        drainWorker();
    }

    @Test
    public void eventReachesServerWithNameAndProperties() throws Exception {
        WlbStatisticHelper.onEvent("stats_test_click");
        WlbStatisticHelper.onSelfDefinedEvent(RuntimeEnvironment.getApplication(),
                new JSONObject().put("actionID", "stats_test_detail").put("goodsId", "g42"));
        // One second covers the 300 ms batching, and the next 30 seconds reach an upload tick.
        advance(1, TimeUnit.SECONDS);
        advance(30, TimeUnit.SECONDS);

        // Only the detail is awaited; the click, recorded first, is then read without waiting.
        LocalServer.await(() -> event("stats_test_detail") != null, 10, TimeUnit.SECONDS);
        JSONObject click = event("stats_test_click");
        // onEvent is stored with type 3 and a count of 1 under data, the self-defined event with
        // type 6 and its own JSON properties.
        assertEquals(3, click.getInt("type"));
        assertEquals("torvivik", click.getString("project"));
        assertEquals(1, click.getJSONObject("data").getInt("count"));
        JSONObject detail = event("stats_test_detail");
        assertEquals(6, detail.getInt("type"));
        assertEquals("g42", detail.getJSONObject("data").getString("goodsId"));
    }

    @Test
    public void failedUploadIsRetriedWithBackOffAndNotLost() throws Exception {
        // Empties the request log so uploads counts only this test's attempts.
        LocalServer.admin("POST", "clear/requests", "");
        // With the project's entry nulled on the server, its uploads are refused.
        LocalServer.admin("POST", "patch/stats", "{\"projects\": {\"torvivik\": null}}");
        WlbStatisticHelper.onEvent("stats_test_retry");
        advance(1, TimeUnit.SECONDS);
        // Three refused uploads in a row, one per tick; the third pauses the loop for 5 minutes.
        for (int i = 0; i < 3; i++) {
            advance(30, TimeUnit.SECONDS);
        }
        // Each tick made exactly one attempt, and the event was kept for a later one.
        assertEquals(3, uploads());

        // Puts the project's key back, so the next upload is accepted.
        LocalServer.admin("POST", "patch/stats", "{\"projects\": {\"torvivik\": \"YOUR_WLB_APPKEY\"}}");
        advance(4, TimeUnit.MINUTES);
        // Four minutes into the five-minute pause, nothing has been resent.
        assertNull(event("stats_test_retry"));

        advance(1, TimeUnit.MINUTES);
        LocalServer.await(() -> event("stats_test_retry") != null, 10, TimeUnit.SECONDS);
        // At five minutes a fourth upload carries the kept event, along with one named
        // retry_after_mins_5.
        assertEquals(4, uploads());
        assertNotNull(event("retry_after_mins_5"));
    }

    @Test
    public void theStartsScreensSendPageStartAndUsageWithTheAppsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        // Three seconds of main-looper time let the launch screen's countdown run out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the countdown finished the launch screen, which the system then pauses
        launch.pause();
        // The main screen is built from the intent the launch screen started and is paused as
        // well, so both screens are expected to have sent a start (10) and a usage (9) event.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause();
        advance(1, TimeUnit.SECONDS);
        advance(30, TimeUnit.SECONDS);

        for (Class<?> screen : new Class<?>[]{LaunchActivity.class, MainActivity.class}) {
            for (int type : new int[]{10, 9}) {
                LocalServer.await(() -> pageEvent(type, screen.getName()) != null, 10, TimeUnit.SECONDS);
                assertEquals("1.0", pageEvent(type, screen.getName()).getJSONObject("data").getString("versionName"));
            }
        }
    }

    /**
     * Moves the clock on. The worker thread only looks at the clock when a message arrives, so one
     * is sent to it.
     */
    private static void advance(long time, TimeUnit unit) throws InterruptedException {
        // Idling the main looper moves Robolectric's clock, which is also the SDK's clock.
        ShadowLooper.idleMainLooper(time, unit);
        drainWorker();
    }

    /** Waits until the SDK's worker thread has done what is due. */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only once the worker reaches it, after every message posted before
        // it; the wait gives up after 10 seconds without failing.
        WorkerHandler.post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** The event the server took with this actionID, or null. */
    private static JSONObject event(String actionId) {
        try {
            JSONArray events = new JSONArray(LocalServer.admin("GET", "get/stats_events", null));
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                // Matches on data.actionID; any failure to fetch or parse reads as no event.
                if (actionId.equals(e.getJSONObject("data").optString("actionID"))) {
                    return e;
                }
            }
        } catch (Exception noEventsYet) {
            // 404 until the first event arrives
        }
        return null;
    }

    /** The page event of this type (10 start, 9 usage) the server took for the screen, or null. */
    private static JSONObject pageEvent(int type, String screen) {
        try {
            JSONArray events = new JSONArray(LocalServer.admin("GET", "get/stats_events", null));
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                // Matches on the top-level type and on data.pageName.
                if (e.getInt("type") == type && screen.equals(e.getJSONObject("data").optString("pageName"))) {
                    return e;
                }
            }
        } catch (Exception noEventsYet) {
            // 404 until the first event arrives
        }
        return null;
    }

    /** The main project's uploads since the request log was cleared. */
    private static int uploads() throws Exception {
        JSONArray requests = new JSONArray(LocalServer.admin("GET", "get/requests", null));
        int n = 0;
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            // An upload counts when its path is /wlb/events and its project parameter is torvivik,
            // whether the server accepted it or not.
            if ("/wlb/events".equals(r.getString("path"))
                    && "torvivik".equals(r.getJSONObject("params").optString("project"))) {
                n++;
            }
        }
        return n;
    }
}
