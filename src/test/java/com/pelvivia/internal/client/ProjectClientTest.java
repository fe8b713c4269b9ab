/*
 * Tests ProjectClient. setVersionName and setVersionCode override the builder's version in
 * getCommonMsg only for a non-empty name and a positive code. requestLocation registers a
 * network-provider listener again after the provider was switched off, or after thirty seconds
 * without a fix. startLocating clears WlbLocationUtils' static sLocating flag, grants location,
 * enables the network provider and makes one request, so each location test begins with exactly
 * one listener.
 */
package com.pelvivia.internal.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.pelvivia.util.WlbLocationUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProjectClientTest {

    @Test
    public void aSetVersionReplacesTheAppsOwnOnlyWhenNonEmptyAndPositive() throws Exception {
        ProjectClient client = new ProjectClient(new ClientBuilder(RuntimeEnvironment.getApplication())
                .projectName("version_rule").appKey("key").versionName("1.0").versionCode(1));
        // "" and -1 are both rejected, so the header keeps the builder's "1.0" and 1.
        client.setVersionName("");
        client.setVersionCode(-1);
        JSONObject header = client.getCommonMsg();
        assertEquals("1.0", header.getString("version_name"));
        assertEquals(1, header.getInt("version_code"));

        // A non-empty name and positive code replace both header values.
        client.setVersionName("3.hot");
        client.setVersionCode(3);
        header = client.getCommonMsg();
        assertEquals("3.hot", header.getString("version_name"));
        assertEquals(3, header.getInt("version_code"));
    }

    @Test
    public void aLocationRequestStartsAgainAfterTheNetworkProviderWasSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = startLocating(app);
        // Turning the provider off drops its listener once the looper runs, leaving 0.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A new client on the re-enabled provider registers again, which shows the earlier request
        // no longer blocks.
        new ProjectClient(new ClientBuilder(app).projectName("location").appKey("key")).requestLocation(app);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void aLocationRequestWithNoFixForThirtySecondsNoLongerBlocksANewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = startLocating(app);
        ProjectClient client = new ProjectClient(new ClientBuilder(app).projectName("location").appKey("key"));
        // A request on top of the one from startLocating adds nothing: the count stays at 1 while
        // that request is pending.
        client.requestLocation(app);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // the system drops a single update after 30 s without a fix (Robolectric keeps it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        client.requestLocation(app);
        // The old listener is still registered in Robolectric, so the new request makes the count
        // 2.
        assertEquals(2, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    /** Asks for one network fix with location granted, as a new process would. */
    private static ShadowLocationManager startLocating(Application app) throws Exception {
        Field locating = WlbLocationUtils.class.getDeclaredField("sLocating");
        locating.setAccessible(true);
        // The flag is static and can survive from an earlier test, so it is cleared before asking.
        locating.set(null, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new ProjectClient(new ClientBuilder(app).projectName("location").appKey("key")).requestLocation(app);
        // A single request yields one network listener; the tests compare later counts against
        // this.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        return locations;
    }
}
