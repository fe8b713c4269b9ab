/*
 * Tests CrashHandler with recovery enabled. Three identical crashes must be reported to
 * LocalServer only once, and the third must start WlbRecoveryActivity. That activity must then
 * wipe app data, show its complete state, enable its launch button and call the recovery callback.
 * setUp and tearDown restore the JVM-wide default handler and the static WlbConfigure settings, so
 * other tests are unaffected.
 */
package com.pelvivia.internal.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivia.R;
import com.pelvivia.WlbConfigure;
import com.torvivik.testing.LocalServer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The JVM's default handler before the test, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler mPrevious;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // The handler hands crashes on to the handler it found; there is none here.
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mPrevious);
        // These settings are static, so they are turned off again for the tests that follow.
        WlbConfigure.setCrashRecoveryEnable(false);
        WlbConfigure.setRecoveryCallback(null);
    }

    @Test
    public void crashIsReportedAndThirdSameLaunchCrashOpensRecoveryScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WlbConfigure.setCrashRecoveryEnable(true);
        AtomicBoolean reset = new AtomicBoolean();
        // The flag set by the callback is checked once recovery is complete.
        WlbConfigure.setRecoveryCallback(() -> reset.set(true));
        CrashHandler handler = new CrashHandler(app);
        // crashReports picks out these reports by this message text.
        Throwable crash = new IllegalStateException("stats test crash");

        handler.uncaughtException(Thread.currentThread(), crash);
        handler.uncaughtException(Thread.currentThread(), crash);
        // Two crashes are not enough to start the recovery screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        handler.uncaughtException(Thread.currentThread(), crash);
        Intent recovery = shadowOf(app).getNextStartedActivity();
        assertEquals(WlbRecoveryActivity.class.getName(), recovery.getComponent().getClassName());

        // The first crash went up at once as an error of tag "app"; the next two, within a minute,
        // were not reported again.
        LocalServer.await(() -> crashReports() > 0, 10, TimeUnit.SECONDS);
        // Waits for the first report, then requires exactly one matching report.
        assertEquals(1, crashReports());

        // Built from the intent the handler started, so it gets the same extras.
        WlbRecoveryActivity activity = Robolectric.buildActivity(WlbRecoveryActivity.class, recovery).setup().get();
        Button launch = activity.findViewById(R.id.btn_launch);
        // Launch is enabled once the app data has been wiped.
        LocalServer.await(launch::isEnabled, 10, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.wlb_recovery_state_complete),
                ((TextView) activity.findViewById(R.id.text_state)).getText().toString());
        assertTrue(reset.get());
    }

    private static int crashReports() {
        int n = 0;
        try {
            // The admin endpoint returns the stats events received so far, as a JSON array.
            JSONArray events = new JSONArray(LocalServer.admin("GET", "get/stats_events", null));
            for (int i = 0; i < events.length(); i++) {
                JSONObject data = events.getJSONObject(i).getJSONObject("data");
                // Counts only events of type 8 whose data has tag "app" and whose msg contains the
                // test's crash message.
                if (events.getJSONObject(i).getInt("type") == 8 && "app".equals(data.optString("tag"))
                        && data.optString("msg").contains("stats test crash")) {
                    n++;
                }
            }
        } catch (Exception noEventsYet) {
            // 404 until the first event arrives
        }
        return n;
    }
}
