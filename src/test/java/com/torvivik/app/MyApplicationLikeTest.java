package com.torvivik.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pelvivia.WlbStatistic;
import com.torvivik.os.ActivityTracker;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app Robolectric creates from the manifest goes through the hot-patch loader into MyApplicationLike. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationLikeTest {

    @Test
    public void manifestAppIsMyApplicationAndItsLikeRanTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getClass().getName(), app instanceof MyApplication);
        // onBaseContextAttached hands the app to the tracker; onCreate registers the network receiver on it
        // and sets up the statistics client.
        assertSame(app, ActivityTracker.getApplication());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof NetworkStatusReceiver));
        assertNotNull(WlbStatistic.getAppClient(app));
    }
}
