/*
 * Tests the login entry and the user-centre flows around it against the stub server: password
 * login, password reset and login again, bind from a route and after a third-party login, the tap
 * throttle, the titles' layout, and registration with an invite code. Each screen is built on its
 * own in Robolectric, so the helpers carry the flow between screens. started checks and takes the
 * next intent, tap idles past the throttles, and handResult hands a result back by request code.
 * Captchas, SMS codes and accounts are read from the server's admin endpoints, both to fill the
 * forms and to check what the server recorded.
 */
package com.torvivik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalrevex.ui.UnionAuthorizationActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvivik.R;
import com.torvivik.activity.MainActivity;
import com.torvivik.collect.UserHelper;
import com.torvivik.constant.Constants;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.router.RouteBuilder;
import com.torvivik.router.target.PathTarget;
import com.torvivik.testing.LocalServer;
import com.torvivik.util.RouterHelper;
import com.zendevan.ClickThrottle;
import com.zendevan.activity.LoginByPhoneActivity;
import com.zendevan.activity.LoginByUserOrEmailActivity;
import com.zendevan.activity.PwdGetByLocalActivity;
import com.zendevan.activity.PwdGetByPhone;
import com.zendevan.activity.PwdResetActivity;
import com.zendevan.library1.UserCenterConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The app's login entry: the user centre's login, then the app server's login, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server starts and encryption is turned off before any screen makes a request.
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        // MID is set before each test, so every test's user-centre screens see the same value.
        UserCenterConfig.MID = "andgsq";
    }

    @Test
    public void aPasswordLoginFromTheUserTabLeavesTheAppLoggedInWithTheServersUser() throws Exception {
        // The start's background work (Fresco for the tab icons) is done, as behind the launch screen.
        LocalServer.await(Fresco::hasBeenInitialized, 10, TimeUnit.SECONDS);
        // The TAB extra 2 opens the user tab, which holds the login entry tapped next.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(com.torvivik.constant.Constants.IntentKey.TAB, 2)).setup().get();
        tap(main, R.id.ll_user_login);
        Activity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();

        tap(login, R.id.tv_password_login);
        // The intent is kept because the password screen's result is handed back under it.
        Intent toPassword = started(login, LoginByPhoneActivity.class);
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class, toPassword).setup().get();
        type(password, com.zendevan.R.id.et_login_account, "13800000001");
        type(password, com.zendevan.R.id.et_login_password, "sq123456");
        tap(password, com.zendevan.R.id.bt_login);
        LocalServer.await(password::isFinishing, 10, TimeUnit.SECONDS);
        // The login screen only finishes after the app server's login completes, which the next
        // wait checks.
        shadowOf(login).receiveResult(toPassword, shadowOf(password).getResultCode(), null);

        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);
        assertTrue(UserHelper.getInstance().isLoggedIn());
        // p10001 is the pass id the user centre's stub holds for this phone.
        assertEquals("p10001", UserHelper.getInstance().getLoginInfo().getPassId());
        assertEquals("13800000001", UserHelper.getInstance().getLoginInfo().getPhone());
    }

    @Test
    public void aLoginWithTheNewPasswordAfterAPasswordResetLogsTheAppIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_password_login);
        // The start is taken with its request code so handResult can deliver the result under that
        // code later.
        ShadowActivity.IntentForResult toPassword = shadowOf(login).getNextStartedActivityForResult();
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class, toPassword.intent).setup().get();
        tap(password, com.zendevan.R.id.btn_login_forget_password);
        Activity find = Robolectric.buildActivity(PwdGetByLocalActivity.class, started(password, PwdGetByLocalActivity.class)).setup().get();
        // The find screen asks the user centre for an image captcha; it is read back from the
        // server's sessions once drawn.
        LocalServer.await(() -> captcha() != null, 10, TimeUnit.SECONDS);
        type(find, com.zendevan.R.id.et_username, "13800000001");
        type(find, com.zendevan.R.id.et_verify_code, captcha());
        tap(find, com.zendevan.R.id.btn_next);
        // The second step appears only once the server has accepted the phone and the captcha.
        LocalServer.await(() -> find.findViewById(com.zendevan.R.id.layout_second).isShown(), 10, TimeUnit.SECONDS);
        tap(find, com.zendevan.R.id.layout_choice_phone);
        Activity code = Robolectric.buildActivity(PwdGetByPhone.class, started(find, PwdGetByPhone.class)).setup().get();
        tap(code, com.zendevan.R.id.btn_get_msg_code);
        // The SMS code is polled from the server until the send has been recorded.
        LocalServer.await(() -> LocalServer.lastSmsCode("13800000001") != null, 10, TimeUnit.SECONDS);
        type(code, com.zendevan.R.id.et_msg_code, LocalServer.lastSmsCode("13800000001"));
        tap(code, com.zendevan.R.id.btn_next);
        LocalServer.await(code::isFinishing, 10, TimeUnit.SECONDS);
        Activity reset = Robolectric.buildActivity(PwdResetActivity.class, started(code, PwdResetActivity.class)).setup().get();
        type(reset, com.zendevan.R.id.et_new_password, "new654321");
        tap(reset, com.zendevan.R.id.btn_next);
        LocalServer.await(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()), 10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A reset must not finish the first password screen, so the login is still open.
        assertFalse("a reset is no login", password.isFinishing());

        // After the reset a fresh password screen opens, and the login with the new password runs
        // there.
        Activity relogin = Robolectric.buildActivity(LoginByPhoneActivity.class, started(reset, LoginByPhoneActivity.class)).setup().get();
        type(relogin, com.zendevan.R.id.et_login_account, "13800000001");
        type(relogin, com.zendevan.R.id.et_login_password, "new654321");
        tap(relogin, com.zendevan.R.id.bt_login);
        // Waits for the first password screen to close and gives its result to the login screen
        // under the request code of that first start.
        handResult(login, toPassword, password);
        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);
        assertEquals("p10001", UserHelper.getInstance().getLoginInfo().getPassId());
        // No session-expired toast may follow, so the new login stands.
        assertFalse(ShadowToast.showedToast("登录已失效，请重新登录"));
    }

    @Test
    public void aBindOpenedFromItsRouteWithTheServersCodeBindsThePhoneAndCloses() throws Exception {
        // Navigation fails until the start's background work has set ARouter up, so the test polls
        // for it.
        LocalServer.await(LoginActivityTest::routerReady, 20, TimeUnit.SECONDS);
        Bundle extras = new Bundle();
        extras.putString(Constants.ExtraKeys.THIRD_PARTY_ID, "30001");
        Application app = RuntimeEnvironment.getApplication();
        // Routes to the bind path with extras carrying third-party id 30001; the assertions expect
        // the bind to store that id on the account.
        RouterHelper.navigate(app, RouteBuilder.onTrim().withTarget(new PathTarget(RouterHelper.LOGIN_BIND_PATH)).withExtras(extras));
        Intent[] toBind = new Intent[1];
        LocalServer.await(() -> (toBind[0] = shadowOf(app).getNextStartedActivity()) != null, 10, TimeUnit.SECONDS);
        Activity bind = Robolectric.buildActivity(BindAccountActivity.class, toBind[0]).setup().get();

        bindWithTheServersCode(bind, "13900000002");
        assertEquals("30001", appAccount("13900000002").getString("starPassid"));
        assertEquals("13900000002", UserHelper.getInstance().getLoginInfo().getPhone());
    }

    @Test
    public void aQQLoginOfAnAccountWithoutAPhoneEndsLoggedInThroughTheBind() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_password_login);
        ShadowActivity.IntentForResult toPassword = shadowOf(login).getNextStartedActivityForResult();
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class, toPassword.intent).setup().get();
        tap(password, com.zendevan.R.id.btn_login_other);
        Intent toOther = shadowOf(password).getNextStartedActivityForResult().intent;
        Activity other = Robolectric.buildActivity(LoginByUserOrEmailActivity.class, toOther).setup().get();
        // The third-party login button; the test expects it to log in an account that has no
        // phone, which leads to the bind.
        tap(other, com.zendevan.R.id.btn_login_third);
        handResult(login, toPassword, password);

        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);
        // After the login screen closes, its next start must be the bind screen.
        Intent toBind = started(login, BindAccountActivity.class);
        Activity bind = Robolectric.buildActivity(BindAccountActivity.class, toBind).setup().get();
        bindWithTheServersCode(bind, "13900000002");
        // The id the bind screen was opened with must be the one stored as the account's
        // starPassid, and it must not be "0".
        String qqAccount = toBind.getStringExtra(Constants.ExtraKeys.THIRD_PARTY_ID);
        assertEquals(qqAccount, appAccount("13900000002").getString("starPassid"));
        assertFalse("0".equals(qqAccount));
        assertEquals("13900000002", UserHelper.getInstance().getLoginInfo().getPhone());
    }

    @Test
    public void theTapThrottleLetsOneTapPassBothChecksAndDropsASecondTapWithinTheInterval() {
        // A second of idle time makes the last accepted tap older than any 300 ms interval, so the
        // first check passes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ClickThrottle.isFastClick(300));
        // A second check at the same instant also passes, so one tap can pass two checks.
        assertFalse("the same tap's second check", ClickThrottle.isFastClick(300));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // 200 ms after the accepted tap lies within 300 ms, so the tap is dropped.
        assertTrue("a second tap 200 ms later", ClickThrottle.isFastClick(300));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 300 ms after the accepted tap the check passes again. The interval is counted from the
        // last accepted tap: counted from the dropped one, 100 ms would still be too soon.
        assertFalse(ClickThrottle.isFastClick(300));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUserCentresTitlesShowWhole() throws Exception {
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        View title = password.findViewById(com.zendevan.R.id.title_btn_left);
        ViewGroup decor = (ViewGroup) password.getWindow().getDecorView();
        // Each top-level child of the decor view is checked. A shown child that does not contain
        // the title itself must not overlap the title's rectangle in window coordinates.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View over = decor.getChildAt(i);
            boolean holdsTitle = over instanceof ViewGroup && ((ViewGroup) over).findViewById(title.getId()) == title;
            assertFalse("a view over the title", !holdsTitle && over.isShown() && Rect.intersects(inWindow(over), inWindow(title)));
        }

        // Installs a package with a label and an icon, so the authorization screen can show the
        // requesting app's name when opened with that package name.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.browser2345";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.nonLocalizedLabel = "浏览器";
        shadowOf(password.getPackageManager()).installPackage(browser);
        shadowOf(password.getPackageManager()).setApplicationIcon(browser.packageName, new ColorDrawable(Color.BLUE));
        Activity authorization = Robolectric.buildActivity(UnionAuthorizationActivity.class,
                new Intent().putExtra(UnionAuthorizationActivity.PACKAGE_NAME_FROM, browser.packageName)).setup().get();
        TextView authTitle = authorization.findViewById(com.dalrevex.R.id.authorization_app_title_text);
        assertEquals("浏览器申请获取以下权限：", authTitle.getText().toString());
        // The title must show whole on one line.
        assertEquals(1, authTitle.getLineCount());
    }

    @Test
    public void aRegistrationWithAnInviteCodeSendsThatCodeAndRecordsTheInviter() throws Exception {
        String phone = "13711113333";
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_login_phone, phone);
        tap(register, R.id.tv_verifi_tips);
        LocalServer.await(() -> LocalServer.lastSmsCode(phone) != null, 10, TimeUnit.SECONDS);
        type(register, R.id.et_login_verifi, LocalServer.lastSmsCode(phone));
        // An invite code the server knows; the account made must record inviter 10001.
        type(register, R.id.et_invite_code, "GSQ8K2");
        tap(register, R.id.btn_login);

        LocalServer.await(register::isFinishing, 10, TimeUnit.SECONDS);
        assertEquals(phone, UserHelper.getInstance().getLoginInfo().getPhone());
        assertEquals("10001", appAccount(phone).getString("inviter"));
    }

    @Test
    public void anUnknownInviteCodeStopsTheRegistration() throws Exception {
        String phone = "13711114444";
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_login_phone, phone);
        tap(register, R.id.tv_verifi_tips);
        LocalServer.await(() -> LocalServer.lastSmsCode(phone) != null, 10, TimeUnit.SECONDS);
        type(register, R.id.et_login_verifi, LocalServer.lastSmsCode(phone));
        // A code the server does not know: registration must stop with the error toast, the screen
        // must stay open and no account may exist for the phone.
        type(register, R.id.et_invite_code, "NOSUCH");
        tap(register, R.id.btn_login);

        String refused = register.getString(R.string.register_invite_code_error);
        LocalServer.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10, TimeUnit.SECONDS);
        assertFalse(register.isFinishing());
        assertNull("no app account was made", appAccount(phone));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user's tap, after the screens' tap throttles. */
    private static void tap(Activity activity, int id) {
        // Advancing the main looper by a second moves the clock past the throttles, so the click
        // is not dropped as a fast repeat; checkedPerformClick returns false for a view that
        // cannot take the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = activity.findViewById(id);
        assertTrue(shadowOf(view).checkedPerformClick());
    }

    /** Asks the bind screen for the SMS code and binds the phone with the code the server sent. */
    private static void bindWithTheServersCode(Activity bind, String phone) throws Exception {
        // Fills the phone, asks for the code, types the code the server recorded for that phone,
        // binds, and returns once the bind screen has closed.
        type(bind, R.id.et_login_phone, phone);
        tap(bind, R.id.tv_verifi_tips);
        LocalServer.await(() -> LocalServer.lastSmsCode(phone) != null, 10, TimeUnit.SECONDS);
        type(bind, R.id.et_login_verifi, LocalServer.lastSmsCode(phone));
        tap(bind, R.id.btnBind);
        LocalServer.await(bind::isFinishing, 10, TimeUnit.SECONDS);
    }

    /** Waits for the screen opened for a result to close, and hands its result to its opener. */
    private static void handResult(Activity opener, ShadowActivity.IntentForResult start, Activity screen) throws Exception {
        LocalServer.await(screen::isFinishing, 10, TimeUnit.SECONDS);
        // By the request code: Robolectric keys results by the start intent less its extras, which a later start of the same screen takes over.
        shadowOf(opener).callOnActivityResult(start.requestCode, shadowOf(screen).getResultCode(), null);
    }

    /** Whether the start's background work has set ARouter up. */
    private static boolean routerReady() {
        try {
            // getInstance throws until ARouter is initialised, and that exception is read as not
            // ready yet.
            ARouter.getInstance();
            return true;
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The rectangle is built from the view's window location, so views in different parents
        // can be compared.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The image captcha the user centre drew for the session that asked for one. */
    private static String captcha() {
        try {
            // Returns the first session that holds a captcha; optString with a null default gives
            // null for sessions without one, and null is returned when none has one.
            JSONObject sessions = new JSONObject(LocalServer.admin("GET", "get/usercenter", null)).getJSONObject("sessions");
            for (java.util.Iterator<String> it = sessions.keys(); it.hasNext(); ) {
                String captcha = sessions.getJSONObject(it.next()).optString("captcha", null);
                if (captcha != null) return captcha;
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Takes the next intent the activity started and fails unless it names the screen; with no
        // start it fails on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The app server's account with the phone, else null. */
    private static JSONObject appAccount(String phone) throws Exception {
        // Scans the server's accounts for the phone and returns the first match, or null, which
        // the registration test uses to show no account was made.
        JSONArray accounts = new JSONObject(LocalServer.admin("GET", "get/accounts", null)).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (phone.equals(accounts.getJSONObject(i).optString("phone"))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }
}
