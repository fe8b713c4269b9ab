package com.sdk.statistic2345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.torvivik.testing.LocalServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

    @Test
    public void initSendsTheDaysLogInASignedSessionAndClearsTheCaches() throws Exception {
        LocalServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Statistic.saveEvent(app, "patch_load");
        Statistic.saveEvent(app, "patch_load");
        Statistic.saveError(app, "patch", "load failed");
        assertEquals(2, EventCounter.getInstance(app).toJsonArray().getJSONObject(0).getInt("count"));
        assertNotNull(new ErrorCache(app).toJsonArray());

        Statistic.init(app, "stats_test_key", "magician", "1.0", 1, "test_channel");

        LocalServer.await(() -> uploads().length() > 0, 10, TimeUnit.SECONDS);
        assertEquals("magician", uploads().getJSONObject(0).getString("project"));
        // Sent counts and errors are dropped once the server took them.
        LocalServer.await(() -> EventCounter.getInstance(app).toJsonArray() == null
                && new ErrorCache(app).toJsonArray() == null, 10, TimeUnit.SECONDS);
    }

    private static JSONArray uploads() {
        try {
            return new JSONArray(LocalServer.admin("GET", "get/stats_2345", null));
        } catch (Exception nothingYet) {
            return new JSONArray();
        }
    }
}
