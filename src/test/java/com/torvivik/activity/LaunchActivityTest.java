/*
 * Robolectric tests that drive the launcher screen through the real manifest. The first resolves
 * the launch intent, sets up LaunchActivity, drains the started services to find
 * InitConfigService, and advances the main looper past the countdown; it then builds MainActivity
 * from the intent LaunchActivity started and polls until the goods list shows the server's first
 * title. The second needs three starts in order: MainActivity fills HomeBannerCache, a first
 * LaunchActivity downloads the picture into its files directory, and a second LaunchActivity shows
 * it.
 */
package com.torvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.launch.HomeBannerCache;
import com.torvivik.os.ActivityTracker;
import com.torvivik.testing.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher's screen counts down into MainActivity, whose home tab lists the goods of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void countdownOpensMainWithTheServersGoodsOnTheHomeTab() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        Application app = RuntimeEnvironment.getApplication();
        // The expected title is read from the server's own goods list instead of being written
        // into the test, so the check follows whatever the server holds.
        String first = new JSONObject(LocalServer.admin("GET", "get/goods", null))
                .getJSONArray("list").getJSONObject(0).getString("title");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        List<String> services = new ArrayList<>();
        // Each call to getNextStartedService pops one intent and returns null once none remain, so
        // this loop empties the queue of services the launch started.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(InitConfigService.class.getName()));
        // Three seconds of main-looper time must cover the countdown; by then the screen has to be
        // finishing and must have started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(launch.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.goods_list);
        // Each poll advances the main looper by 50 ms so posted UI work runs. The check passes
        // only when the list is shown, has more than one row, and its first row's title contains
        // the server's first title.
        LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.isShown() && list.getChildCount() > 1
                    && ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().contains(first);
        }, 10, TimeUnit.SECONDS);
        // The tracker's lifecycle callbacks, registered on this app by MyApplicationLike, follow the screens.
        assertSame(main, ActivityTracker.getInstance().currentActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLaunchPictureTheServerNamesIsShownFromTheNextStartOn() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the home screen fetches the launch banners; the next start downloads the picture, the one after shows it
        Robolectric.buildActivity(MainActivity.class).setup();
        // The banner data must be cached before LaunchActivity starts, because that start is the
        // one expected to download the picture.
        LocalServer.await(() -> HomeBannerCache.getInstance().getIndexData() != null, 10, TimeUnit.SECONDS);
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        File dir = new File(app.getFilesDir(), LaunchActivity.LAUNCH_DIR);
        LocalServer.await(() -> {
            // Exactly one .jpg is required, so a second download or a leftover file fails the
            // wait, and so does a missing directory (listFiles returns null).
            File[] files = dir.listFiles((folder, name) -> name.endsWith(".jpg"));
            return files != null && files.length == 1;
        }, 10, TimeUnit.SECONDS);

        LaunchActivity next = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Drawable picture = ((ImageView) next.findViewById(R.id.iv_launch)).getDrawable();
        // The NATIVE graphics mode on this test makes Robolectric decode the real file, so the
        // shown picture's 1080 by 1920 size can be checked.
        assertEquals(1080, picture.getIntrinsicWidth());
        assertEquals(1920, picture.getIntrinsicHeight());
    }
}
