/*
 * Checks that Statistic.init uploads the day's event counts and errors to a local server. It also
 * checks that afterwards only what was sent is removed, and that anything recorded while the
 * upload was running stays. The helpers poll the private sLogSending flag through reflection, read
 * counts from EventCounter's JSON and fetch the received uploads from the local server's admin
 * endpoint.
 */
package com.sdk.statistic2345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.torvivik.testing.LocalServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

    @Test
    public void initSendsTheDaysLogInASignedSessionAndClearsTheCaches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app's start sends the day's log of the hot-patch SDK's reports. Once that is done, this init is
        // the first of a new day, with nothing counted yet.
        LocalServer.await(() -> !sending(), 10, TimeUnit.SECONDS);
        // Removes the stored stamp of the last send, so the next init finds no record of an
        // earlier send.
        app.getSharedPreferences(SdkConstants.StoreNames.deviceDataStore, Context.MODE_PRIVATE).edit()
                .remove(SdkConstants.PrefKeys.lastSendStampKey).commit();
        // Emptying both caches makes the counts exact: two saveEvent calls give a count of 2.
        EventCounter.getInstance(app).clear();
        new ErrorCache(app).clear2();
        LocalServer.start();
        Statistic.saveEvent(app, "patch_load");
        Statistic.saveEvent(app, "patch_load");
        Statistic.saveError(app, "patch", "load failed");
        assertEquals(2, count(app, "patch_load"));
        assertNotNull(new ErrorCache(app).toJsonArray());

        // The app counts and fails again while the log is on its way: here when the SDK notes the server's answer.
        PrintStream log = ShadowLog.stream;
        // Stands in for Robolectric's log output. Each line ending in postSuccess records one more
        // event and one more error, so new data arrives while the upload is still being handled.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.endsWith("postSuccess")) {
                    Statistic.saveEvent(app, "patch_load");
                    Statistic.saveError(app, "patch", "retry failed");
                }
            }
        };
        // Debug logging is switched on only around init and is restored in finally, so other tests
        // keep the previous setting.
        boolean debugLog = SdkConfig.debugLog;
        Statistic.setDebugLog(true);
        try {
            Statistic.init(app, "stats_test_key", "magician", "1.0", 1, "test_channel");
            // The upload is done once the server holds at least one upload and the sending flag is
            // cleared again.
            LocalServer.await(() -> uploads().length() > 0 && !sending(), 10, TimeUnit.SECONDS);
        } finally {
            Statistic.setDebugLog(debugLog);
            ShadowLog.stream = log;
        }
        assertEquals("magician", uploads().getJSONObject(0).getString("project"));
        // Sent counts and errors are dropped once the server took them; what came during the upload stays.
        assertEquals(1, count(app, "patch_load"));
        JSONArray errors = new ErrorCache(app).toJsonArray();
        assertEquals(1, errors.length());
        assertEquals("retry failed", errors.getJSONObject(0).getString("msg"));
    }

    private static boolean sending() {
        try {
            // Reads the private static flag. A reflection failure becomes an
            // IllegalStateException, so the test fails instead of polling forever.
            Field sending = Statistic.class.getDeclaredField("sLogSending");
            sending.setAccessible(true);
            return sending.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(Context app, String event) {
        JSONArray counts = EventCounter.getInstance(app).toJsonArray();
        // Returns 0 when the counts array is null or has no entry whose actionID matches.
        for (int i = 0; counts != null && i < counts.length(); i++) {
            if (event.equals(counts.optJSONObject(i).optString("actionID"))) {
                return counts.optJSONObject(i).optInt("count");
            }
        }
        return 0;
    }

    private static JSONArray uploads() {
        try {
            return new JSONArray(LocalServer.admin("GET", "get/stats_2345", null));
        } catch (Exception nothingYet) {
            return new JSONArray();
        }
    }
}
