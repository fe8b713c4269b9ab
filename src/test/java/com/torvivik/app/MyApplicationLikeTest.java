/*
 * Tests that the Application Robolectric builds from the manifest is MyApplication, and that its
 * startup registered what later code depends on: the activity tracker's app, the push network
 * receiver, the statistics client and Umeng initialization. The second test walks the merged
 * manifest's services, receivers and providers, and loads each push-library class by name. A
 * component whose class is absent therefore throws and fails the test. No local server is started;
 * only startup is checked.
 */
package com.torvivik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvivia.WlbStatistic;
import com.torvivik.os.ActivityTracker;
import com.taobao.agoo.AgooCommondReceiver;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.provider.MessageProvider;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void umengStartsWithoutAnErrorToastAndTheManifestHoldsUmengPushsComponents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // StatisticAgent.init's UMConfigure.init toasts when it finds its libraries missing or of another generation.
        assertTrue(UMConfigure.getInitStatus());
        // No toast at all means the init finished without showing its error toast.
        assertEquals(0, ShadowToast.shownToastCount());
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        int umeng = 0;
        // Services, receivers and providers are scanned together, and a component counts when its
        // name starts with one of the three package prefixes.
        for (ComponentInfo[] kind : new ComponentInfo[][]{info.services, info.receivers, info.providers}) {
            for (ComponentInfo c : kind) {
                if (c.name.matches("(com\\.taobao|com\\.umeng|org\\.android\\.agoo)\\..*")) {
                    // Class.forName throws ClassNotFoundException for a missing class, so every
                    // counted component is also proved loadable.
                    Class.forName(c.name);
                    umeng++;
                }
            }
        }
        // The count of 15 ties the test to the exact set of push components merged into the
        // manifest; adding or removing one breaks it.
        assertEquals(15, umeng);
        // ${applicationId} of the AAR's manifest is the app's package.
        assertEquals(AgooCommondReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent(app.getPackageName() + ".intent.action.COMMAND").setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name);
        // The provider authority is also the package name plus a fixed suffix, and it must resolve
        // to MessageProvider.
        assertEquals(MessageProvider.class.getName(), pm.resolveContentProvider(app.getPackageName() + ".umeng.message", 0).name);
    }
}
