/*
 * Robolectric tests drive the user centre's login, SMS registration and phone-binding screens
 * against LocalServer. They check toasts, started screens and the server's stored accounts. Each
 * next screen is built from the intent the previous one started, found by awaitStarted, so the
 * registration test walks step 1, step 2, set password and then login as one chain. type sets a
 * field's text directly. tap first lets a second of virtual time pass, then clicks in a way that
 * fails the test when the view is disabled or hidden. setUp sets UserCenterConfig.MID before any
 * screen is built.
 */
package com.zendevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivik.testing.LocalServer;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.UserCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The user centre's password and SMS screens against the user-centre server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // A static value, set before every test, ahead of building any screen.
        UserCenterConfig.MID = "andgsq";
    }

    @Test
    public void registeringWithTheIssuedSmsCodeThenLoggingInGivesTheServersUser() throws Exception {
        String phone = "13711112222";
        Activity step1 = Robolectric.buildActivity(LoginOrRegByMsgStep1Activity.class,
                new Intent().putExtra("type", "commonReg")).setup().get();
        type(step1, R.id.et_phone, phone);
        tap(step1, R.id.btn_next);
        // Step 1 must start step 2 once the phone number is accepted.
        Intent toStep2 = awaitStarted(step1, LoginOrRegByMsgStep2Activity.class);

        // Step 2 asks for the code on opening; the test reads the code the server made.
        Activity step2 = Robolectric.buildActivity(LoginOrRegByMsgStep2Activity.class, toStep2).setup().get();
        // Waits until the server has issued a code for this phone. The code it issued is then
        // typed in, so the server's own check is exercised.
        LocalServer.await(() -> LocalServer.lastSmsCode(phone) != null, 10, TimeUnit.SECONDS);
        type(step2, R.id.et_msg_code, LocalServer.lastSmsCode(phone));
        tap(step2, R.id.btn_done);
        Intent toPassword = awaitStarted(step2, SetPassWordActivity.class);

        Activity setPassword = Robolectric.buildActivity(SetPassWordActivity.class, toPassword).setup().get();
        type(setPassword, R.id.et_new_password, "secret88");
        tap(setPassword, R.id.btn_next);
        // The set-password screen finishing marks a completed registration.
        LocalServer.await(setPassword::isFinishing, 10, TimeUnit.SECONDS);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        Activity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_login_password, "secret88");
        tap(login, R.id.bt_login);
        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);
        // The login screen must finish with result code 2345.
        assertEquals(2345, shadowOf(login).getResultCode());

        // The cookie saved under "Cookie" after login is passed to userInfo, so the lookup uses
        // the session this login created.
        String cookie = PreferenceStore.getString(RuntimeEnvironment.getApplication(), "Cookie");
        // A one-element array lets the anonymous callback hand back its result, because captured
        // locals must be effectively final.
        User[] user = new User[1];
        UserCenter2345Manager.getInstance().userInfo(cookie).execute(new UserCallback() {
            @Override
            public void onResponse(User response) {
                user[0] = response;
            }
        });
        LocalServer.await(() -> user[0] != null, 10, TimeUnit.SECONDS);
        assertEquals(phone, user[0].getPhone());
        // The returned user's id must equal the id the server stored for this phone.
        assertEquals(serverAccountId(phone), user[0].getId());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        type(login, R.id.et_login_account, "13800000001");
        type(login, R.id.et_login_password, "not-the-password");
        tap(login, R.id.bt_login);
        // Waits for the server's error message to appear as a toast.
        LocalServer.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10, TimeUnit.SECONDS);
        assertFalse(login.isFinishing());
        assertEquals("the password is cleared for another try", "",
                ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void anSmsLoginWithAnEmptyCodeIsStoppedByTheScreen() throws Exception {
        Intent intent = new Intent().putExtra("phone", "13800000001").putExtra("fromType", "login");
        Activity step2 = Robolectric.buildActivity(LoginOrRegByMsgStep2Activity.class, intent).setup().get();
        LocalServer.await(() -> LocalServer.lastSmsCode("13800000001") != null, 10, TimeUnit.SECONDS);
        // Types a digit and then clears it, so the screen sees the field go from non-empty to
        // empty, as a user's deletion would.
        type(step2, R.id.et_msg_code, "1");
        type(step2, R.id.et_msg_code, "");

        View done = step2.findViewById(R.id.btn_done);
        assertFalse("an empty code leaves the login button off", done.isEnabled());
        assertFalse(step2.isFinishing());
        // No request to /loginPhoneMsg was recorded.
        assertFalse("no SMS login reached the server", LocalServer.admin("GET", "get/requests", null).contains("/loginPhoneMsg"));
    }

    @Test
    public void twoBindCodeSendsThatBothSucceedCountDownOneASecond() throws Exception {
        Activity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        type(login, R.id.et_login_account, "13800000001");
        type(login, R.id.et_login_password, "sq123456");
        tap(login, R.id.bt_login);
        // Logs in first and waits for the login screen to close before the bind screen is built.
        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);

        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.etPhone, "13900000007");
        // Lets pending work settle before the toast count is taken as the baseline.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int toasts = ShadowToast.shownToastCount();
        TextView send = bind.findViewById(R.id.btnPhoneSendBindCode);
        assertTrue(shadowOf(send).checkedPerformClick());
        // checkedPerformClick returning true means the button was still enabled and shown after
        // the first tap.
        assertTrue("a second tap before the first reply", shadowOf(send).checkedPerformClick());
        // Two more toasts, one for each send's reply.
        LocalServer.await(() -> ShadowToast.shownToastCount() == toasts + 2, 10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one more second the label must read 59 seconds. Two successful sends still step
        // the countdown down by one per second, not one per send.
        assertEquals("59秒后重发", send.getText().toString());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user's tap: the view must be enabled and shown, and comes after the screens' 300 ms tap throttle. */
    private static void tap(Activity activity, int id) {
        // idleMainLooper also runs any already posted work before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = activity.findViewById(id);
        assertTrue(shadowOf(view).checkedPerformClick());
    }

    private static Intent awaitStarted(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the first non-null intent. getNextStartedActivity
        // removes the entry it returns, so the first screen started must be the expected one.
        LocalServer.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 10, TimeUnit.SECONDS);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static long serverAccountId(String phone) throws Exception {
        JSONArray accounts = new JSONObject(LocalServer.admin("GET", "get/usercenter", null)).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (phone.equals(accounts.getJSONObject(i).getString("phone"))) {
                return accounts.getJSONObject(i).getLong("id");
            }
        }
        // No stored account has this phone.
        throw new AssertionError("no server account with " + phone);
    }
}
