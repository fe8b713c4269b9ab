package com.torvivik.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.dalrevex.account.AccountStore;
import com.dalrevex.ui.UnionAuthorizationActivity;
import com.dalrevex.ui.UnionClientReciveActivity;
import com.torvivik.R;
import com.torvivik.login.LoginActivity;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.SettingActivity;
import com.torvivik.user.UserFragmentTest;
import com.zendevan.activity.LoginByPhoneActivity;
import com.zendevan.library1.util.DataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The union login (com.dalrevex) under the shipped union config of stubs/server's user centre. */
@RunWith(RobolectricTestRunner.class)
public class UnionHelperTest {

    @After
    public void tearDown() {
        UserHelper.getInstance().logout();
    }

    @Test
    public void theAccountThisAppKeptLogsInAgainThroughTheUnionLogin() throws Exception {
        Application app = startWithUnionConfig();
        // A password login keeps this app's account for the union login.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_password_login);
        Intent toPassword = shadowOf(login).getNextStartedActivity();
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(com.zendevan.R.id.et_login_account)).setText("13800000001");
        ((EditText) password.findViewById(com.zendevan.R.id.et_login_password)).setText("sq123456");
        tap(password, com.zendevan.R.id.bt_login);
        LocalServer.await(password::isFinishing, 10, TimeUnit.SECONDS);
        shadowOf(login).receiveResult(toPassword, shadowOf(password).getResultCode(), null);
        LocalServer.await(() -> UserHelper.getInstance().isLoggedIn(), 10, TimeUnit.SECONDS);
        String cookie = UserHelper.getInstance().getLoginInfo().getCookie();

        // The task page offers it to a user with no star pass: the account passes the pull list's version ...
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue("no union account", UnionHelper.showLoginDialog(screen, 2, 0));
        UnionHelper.dialog.findViewById(com.dalrevex.R.id.btn_login).performClick();
        // ... and the app's certificate the verify list's sign.
        Activity authorize = Robolectric.buildActivity(UnionAuthorizationActivity.class, started(app, UnionAuthorizationActivity.class))
                .setup().get();
        tap(authorize, com.dalrevex.R.id.authorization_btn);
        Robolectric.buildActivity(UnionClientReciveActivity.class, started(app, UnionClientReciveActivity.class)).setup();

        LocalServer.await(() -> !cookie.equals(UserHelper.getInstance().getLoginInfo().getCookie()), 10, TimeUnit.SECONDS);
        assertEquals("13800000001", UserHelper.getInstance().getLoginInfo().getPhone());
    }

    @Test
    public void theAccountOfAnAppSignedWithAnotherCertificateIsNotOffered() throws Exception {
        Application app = startWithUnionConfig();
        // An app of the pull list, new enough, but not signed with the list's certificate, keeps its account.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.browser2345";
        other.versionCode = 200;
        other.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(other);
        AccountStore.saveAccount(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return other.packageName;
            }
        }, "13800000002", "12345", "I=u=12345&t=1700000000");

        assertNull(UnionHelper.findLatestAccount(app));
    }

    private static Application startWithUnionConfig() throws Exception {
        Application app = UserFragmentTest.startApp();
        // A device whose shared storage holds the union accounts of its apps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The start's union set-up, now that the stand-in is up: it fetches the pull and verify lists.
        UnionHelper.init2(app);
        LocalServer.await(() -> !DataUtil.getString(app, "unionLoginConfig").isEmpty(), 10, TimeUnit.SECONDS);
        return app;
    }

    private static Intent started(Application app, Class<?> screen) {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError(screen.getName() + " was not started");
    }

    /** A user's tap, after the screens' tap throttles. */
    private static void tap(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = activity.findViewById(id);
        assertTrue(shadowOf(view).checkedPerformClick());
    }
}
