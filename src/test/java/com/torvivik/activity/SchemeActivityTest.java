/*
 * Robolectric test of the app's custom-scheme link. The link must resolve to SchemeActivity, which
 * holds back both its route and InitConfigService until PermissionGate.grantAll passes the gate;
 * it then finishes and opens the route's screen. setUp starts the local server and turns request
 * encryption off before each test. startedServices drains Robolectric's started-service queue, so
 * each call sees only the services started since the previous call.
 */
package com.torvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.search.SearchResultActivity;
import com.torvivik.testing.LocalServer;
import com.torvivik.testing.PermissionGate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
    }

    @Test
    public void aStartAppLinkWithAPathOpensThatRouteOnceThePermissionGateIsPassed() throws Exception {
        // GSQPath carries the percent-encoded route /search/activity, which the test expects to
        // open SearchResultActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.torvivik://startApp?GSQType=-1&GSQPath=%2Fsearch%2Factivity&GSQBack=1"));
        assertEquals(SchemeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // Before the gate is passed, no screen has been started and the config service has not
        // run.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(startedServices().contains(InitConfigService.class.getName()));

        PermissionGate.grantAll(scheme);
        assertTrue(startedServices().contains(InitConfigService.class.getName()));
        assertTrue(scheme.isFinishing());
        opened(SearchResultActivity.class);

        // Once passed, the gate lets the next link through without its page.
        SchemeActivity again = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // The second activity's finishing is polled for up to ten seconds instead of being
        // asserted at once.
        LocalServer.await(again::isFinishing, 10, TimeUnit.SECONDS);
        opened(SearchResultActivity.class);
    }

    /** Waits for a start of the screen (the permission request the gate made is among the starts too). */
    private void opened(Class<?> screen) throws InterruptedException {
        // The one-element array lets the lambda keep the intent it popped. Intents for other
        // screens, including the gate's permission request, are popped and skipped until the
        // wanted screen's intent appears.
        Intent[] next = new Intent[1];
        LocalServer.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && screen.getName().equals(next[0].getComponent().getClassName()), 10, TimeUnit.SECONDS);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(service.getComponent().getClassName());
        }
        return names;
    }
}
