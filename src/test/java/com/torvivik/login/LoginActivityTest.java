package com.torvivik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvivik.R;
import com.torvivik.activity.MainActivity;
import com.torvivik.collect.UserHelper;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.testing.LocalServer;
import com.zendevan.activity.LoginByPhoneActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The app's login entry: the user centre's login, then the app server's login, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        UserCenterConfig.MID = "andgsq";
    }

    @Test
    public void aPasswordLoginFromTheUserTabLeavesTheAppLoggedInWithTheServersUser() throws Exception {
        // The start's background work (Fresco for the tab icons) is done, as behind the launch screen.
        LocalServer.await(Fresco::hasBeenInitialized, 10, TimeUnit.SECONDS);
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(com.torvivik.constant.Constants.IntentKey.TAB, 2)).setup().get();
        tap(main, R.id.ll_user_login);
        Activity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();

        tap(login, R.id.tv_password_login);
        Intent toPassword = started(login, LoginByPhoneActivity.class);
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class, toPassword).setup().get();
        type(password, com.zendevan.R.id.et_login_account, "13800000001");
        type(password, com.zendevan.R.id.et_login_password, "sq123456");
        tap(password, com.zendevan.R.id.bt_login);
        LocalServer.await(password::isFinishing, 10, TimeUnit.SECONDS);
        shadowOf(login).receiveResult(toPassword, shadowOf(password).getResultCode(), null);

        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);
        assertTrue(UserHelper.getInstance().isLoggedIn());
        assertEquals("p10001", UserHelper.getInstance().getLoginInfo().getPassId());
        assertEquals("13800000001", UserHelper.getInstance().getLoginInfo().getPhone());
    }

    @Test
    public void aLoginWithTheNewPasswordAfterAPasswordResetLogsTheAppIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_password_login);
        ShadowActivity.IntentForResult toPassword = shadowOf(login).getNextStartedActivityForResult();
        Activity password = Robolectric.buildActivity(LoginByPhoneActivity.class, toPassword.intent).setup().get();
        tap(password, com.zendevan.R.id.btn_login_forget_password);
        Activity find = Robolectric.buildActivity(PwdGetByLocalActivity.class, started(password, PwdGetByLocalActivity.class)).setup().get();
        LocalServer.await(() -> captcha() != null, 10, TimeUnit.SECONDS);
        type(find, com.zendevan.R.id.et_username, "13800000001");
        type(find, com.zendevan.R.id.et_verify_code, captcha());
        tap(find, com.zendevan.R.id.btn_next);
        LocalServer.await(() -> find.findViewById(com.zendevan.R.id.layout_second).isShown(), 10, TimeUnit.SECONDS);
        tap(find, com.zendevan.R.id.layout_choice_phone);
        Activity code = Robolectric.buildActivity(PwdGetByPhone.class, started(find, PwdGetByPhone.class)).setup().get();
        tap(code, com.zendevan.R.id.btn_get_msg_code);
        LocalServer.await(() -> LocalServer.lastSmsCode("13800000001") != null, 10, TimeUnit.SECONDS);
        type(code, com.zendevan.R.id.et_msg_code, LocalServer.lastSmsCode("13800000001"));
        tap(code, com.zendevan.R.id.btn_next);
        LocalServer.await(code::isFinishing, 10, TimeUnit.SECONDS);
        Activity reset = Robolectric.buildActivity(PwdResetActivity.class, started(code, PwdResetActivity.class)).setup().get();
        type(reset, com.zendevan.R.id.et_new_password, "new654321");
        tap(reset, com.zendevan.R.id.btn_next);
        LocalServer.await(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()), 10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("a reset is no login", password.isFinishing());

        Activity relogin = Robolectric.buildActivity(LoginByPhoneActivity.class, started(reset, LoginByPhoneActivity.class)).setup().get();
        type(relogin, com.zendevan.R.id.et_login_account, "13800000001");
        type(relogin, com.zendevan.R.id.et_login_password, "new654321");
        tap(relogin, com.zendevan.R.id.bt_login);
        LocalServer.await(password::isFinishing, 10, TimeUnit.SECONDS);
        // Robolectric keys a result by its start intent less the extras, a key the reset's start of the screen took over.
        shadowOf(login).callOnActivityResult(toPassword.requestCode, shadowOf(password).getResultCode(), null);
        LocalServer.await(login::isFinishing, 10, TimeUnit.SECONDS);
        assertEquals("p10001", UserHelper.getInstance().getLoginInfo().getPassId());
        assertFalse(ShadowToast.showedToast("登录已失效，请重新登录"));
    }

    @Test
    public void aRegistrationWithAnInviteCodeSendsThatCodeAndRecordsTheInviter() throws Exception {
        String phone = "13711113333";
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_login_phone, phone);
        tap(register, R.id.tv_verifi_tips);
        LocalServer.await(() -> LocalServer.lastSmsCode(phone) != null, 10, TimeUnit.SECONDS);
        type(register, R.id.et_login_verifi, LocalServer.lastSmsCode(phone));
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
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = activity.findViewById(id);
        assertTrue(shadowOf(view).checkedPerformClick());
    }

    /** The image captcha the user centre drew for the session that asked for one. */
    private static String captcha() {
        try {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The app server's account with the phone, else null. */
    private static JSONObject appAccount(String phone) throws Exception {
        JSONArray accounts = new JSONObject(LocalServer.admin("GET", "get/accounts", null)).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (phone.equals(accounts.getJSONObject(i).optString("phone"))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }
}
