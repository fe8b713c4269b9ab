/*
 * Tests the main screen's mine tab. startApp, login and openMineTab are public statics so other
 * test classes can reach the same state. A test starts the server and app, may save a login, and
 * opens the main screen on its last tab. It then reads views or builds the screens that clicks
 * start from the recorded intents. tearDown logs out, so no login carries into the next test.
 */
package com.torvivik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvivik.R;
import com.torvivik.app.AppStarter;
import com.torvivik.activity.MainActivity;
import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.UserHelper;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.testing.LocalServer;
import com.torvivik.view.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The main screen's mine tab against stubs/server, for a user logged in through UserHelper or none. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startApp();
    }

    /** Starts stubs/server, turns the request encryption off, logs out and waits out the launch screen's time. */
    public static Application startApp() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        // Logging out first means every test starts with no stored login, whatever an earlier test
        // left.
        UserHelper.getInstance().logout();
        // The app's start-up work off the main thread (image pipeline, routes) is done.
        LocalServer.await(Fresco::hasBeenInitialized, 10, TimeUnit.SECONDS);
        // Taking AppStarter's class lock waits for any code holding it to release it before the
        // application is returned.
        synchronized (AppStarter.class) {
            return RuntimeEnvironment.getApplication();
        }
    }

    @After
    public void tearDown() {
        UserHelper.getInstance().logout();
    }

    /** Logs in as the app keeps a login: the server's LoginInfo (passId, salt, token) stored by UserHelper. */
    public static void login(String passId, String salt, String token, String starPassid) {
        LoginInfo info = new LoginInfo();
        info.setPassId(passId);
        info.setSalt(salt);
        info.setToken(token);
        info.setStarPassid(starPassid);
        // Only stores the login; the values the server expects for this user come from the caller.
        UserHelper.getInstance().saveLoginInfo(info);
    }

    /** Opens the main screen and taps its mine tab (the last bottom tab). */
    public static MainActivity openMineTab() {
        return openMineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Takes an already built main screen, so callers can build and set it up their own way.
     */
    public static MainActivity openMineTab(MainActivity main) {
        ViewGroup tabs = main.findViewById(R.id.v_main_tab);
        // The last child of the tab bar is taken, whatever the number of tabs.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Idling lets the fragment switch run before isUserShowing is asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isUserShowing());
        // Drains screens started during launch, so a test's next getNextStartedActivity returns
        // what its own click opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the start opened on its own (none of this test's)
        }
        return main;
    }

    @Test
    public void loggedInUserSeesTheNameAndCoinsTheServerHolds() throws Exception {
        login("p10001", "s7f3a9c", "tok-10001-valid", "0");
        MainActivity main = openMineTab();
        TextView coins = main.findViewById(R.id.tv_user_coins);
        // The coins are loaded from the server after the tab shows, so the test waits for the
        // text.
        LocalServer.await(() -> "金币 1280".contentEquals(coins.getText()), 10, TimeUnit.SECONDS);
        assertEquals("省钱小达人", ((TextView) main.findViewById(R.id.tv_user_nickname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_login).getVisibility());
    }

    @Test
    public void loggedOutUserSeesTheLoginEntry() {
        MainActivity main = openMineTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_info).getVisibility());
        main.findViewById(R.id.ll_user_login).performClick();
        // The click starts LoginActivity itself, so it is the next recorded intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.torvivik.login.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsClearsTheLogin() throws Exception {
        login("p10001", "s7f3a9c", "tok-10001-valid", "0");
        MainActivity main = openMineTab();
        main.findViewById(R.id.iv_user_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The settings screen is built from the recorded intent, since Robolectric records started
        // screens instead of launching them.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();

        setting.findViewById(R.id.tv_logout).performClick();
        TwoButtonDialog dialog = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        // The confirm button of the latest dialog logs out; idling then lets the main screen
        // refresh before the asserts.
        dialog.findViewById(R.id.tv_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(UserHelper.getInstance().isLoggedIn());
        assertTrue(setting.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_login).getVisibility());
    }
}
