/*
 * Checks that a pushed route which needs login is held back and LoginActivity is started instead,
 * and that the held route is started once an SMS login succeeds. The test sets the prior-login
 * flag and routes a path message through PushRouter. It then enters the phone, asks for a code,
 * reads the code LocalServer recorded for that phone and submits. tearDown undoes the login, the
 * flag and the TrimManager listener after every test.
 */
package com.torvivik.router.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.torvivik.R;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.SharedPrefs;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.interceptor.TrimManager;
import com.torvivik.login.LoginActivity;
import com.torvivik.push.PushRouter;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.InviteFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginInterceptorTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
    }

    /** UserHelper, TrimManager and SharedPrefs' cached stores outlive the test's app in this JVM. */
    @After
    public void tearDown() {
        UserHelper.getInstance().logout();
        SharedPrefs.remove("key_has_login_record");
        TrimManager.getInstance().setListener(null);
    }

    @Test
    public void aRouteThatNeedsLoginOpensTheLoginFirstAndItselfAfterTheLogin() throws Exception {
        // A user who has logged in before: the interceptor offers the login (else the registration).
        SharedPrefs.put("key_has_login_record", true);
        HashMap<String, String> message = new HashMap<>();
        // Type "-1" with GSQPath is the message form that routes by path; the test expects this
        // path to need login.
        message.put("GSQType", "-1");
        message.put("GSQPath", "/nlogin/invite/friend");
        message.put("GSQBack", "1");
        PushRouter.routeMessage(message);

        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText("13800000001");
        // Tapping the tips view asks for an SMS code. The code is not known in advance, so the
        // test polls LocalServer for the last code sent to that number.
        screen.findViewById(R.id.tv_verifi_tips).performClick();
        String[] code = new String[1];
        LocalServer.await(() -> (code[0] = LocalServer.lastSmsCode("13800000001")) != null, 10, TimeUnit.SECONDS);
        ((EditText) screen.findViewById(R.id.et_login_verifi)).setText(code[0]);
        screen.findViewById(R.id.btn_login).performClick();

        // The intent started after the login is the route that was held back when the interceptor
        // started the login screen.
        Intent replayed = next();
        assertTrue(UserHelper.getInstance().isLoggedIn());
        // The login screen finishes itself when the held route is started.
        assertTrue(screen.isFinishing());
        assertEquals(InviteFriendActivity.class.getName(), replayed.getComponent().getClassName());
    }

    /**
     * Takes the next started activity of any class, waiting up to ten seconds. It does not skip
     * other screens, so an extra screen started in between would fail the class assertions.
     */
    private Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        LocalServer.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10, TimeUnit.SECONDS);
        return next[0];
    }
}
