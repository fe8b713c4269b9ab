/*
 * onCreate wires the phone, code and captcha controls to PhoneLoginManager, whose callbacks come
 * back to this screen. Asking for a code checks the phone, may open the captcha dialog, and on
 * success locks the code button for 60 s. The login button checks the phone, the code and the
 * manager's cookie before logging in. onSuccess stores the cookie in both preference stores and
 * passes on to LoginPresenter, unless the account must bind a phone first. The presenter's
 * onLoginSuccess ends the screen.
 */
package com.torvivik.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.interceptor.TrimManager;
import com.torvivik.util.StatusBarUtil;
import com.zendevan.ClickThrottle;
import com.zendevan.PreferenceStore;
import com.zendevan.activity.CaptchaDialog;
import com.zendevan.activity.LoginByPhoneActivity;
import com.zendevan.library1.model.User;
import com.zendevan.library1.util.RegularPhone;

import java.util.HashMap;

/**
 * The app's login: phone and SMS code through the user centre (PhoneLoginManager), or the user
 * centre's password login; either login cookie then logs in to the app's server (LoginPresenter).
 * Opened with login_intercept_flag, a login replays the click the login interceptor held back.
 */
@Route(path = "/login/login")
public class LoginActivity extends BaseActivity implements LoginPageView, LoginView {
    /**
     * Serves both as the request code and as the extra sent to the password screen;
     * onActivityResult matches on it.
     */
    private static final int REQUEST_PASSWORD_LOGIN = 1;

    protected EditText phoneEdit;
    protected EditText codeEdit;
    protected TextView getCodeView;
    /**
     * Read once from the intent in onCreate; false when the extra is missing.
     */
    protected boolean interceptFlag;
    protected LoginPresenter presenter;
    /**
     * Built with this screen in onCreate; its cookie field decides whether the login button may
     * proceed.
     */
    protected PhoneLoginManager loginManager;
    private CaptchaDialog captchaDialog;
    private CountDownTimer countDownTimer;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, LoginActivity.class);
    }

    public static void startWithInterceptFlag(Context context, boolean interceptFlag) {
        HashMap<String, Object> params = new HashMap<>();
        // The key must match the one onCreate reads back.
        params.put("login_intercept_flag", interceptFlag);
        ActivityUtils.startActivityWithExtras(context, LoginActivity.class, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_login));
        interceptFlag = getIntent().getBooleanExtra("login_intercept_flag", false);
        presenter = new LoginPresenter();
        presenter.setView(this);
        loginManager = new PhoneLoginManager(this);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        codeEdit = (EditText) findViewById(R.id.et_login_verifi);
        getCodeView = (TextView) findViewById(R.id.tv_verifi_tips);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        // The code button validates the phone first; an invalid phone only shows a toast and sends
        // nothing.
        getCodeView.setOnClickListener(v -> {
            String phone = checkedPhone();
            if (phone != null) {
                requestCode(phone);
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(v -> onLoginClicked());
        // The password screen's result comes back through onActivityResult under
        // REQUEST_PASSWORD_LOGIN.
        findViewById(R.id.tv_password_login).setOnClickListener(v -> startActivityForResult(
                new Intent(this, LoginByPhoneActivity.class).putExtra("requestCode", REQUEST_PASSWORD_LOGIN),
                REQUEST_PASSWORD_LOGIN));
    }

    /** The typed phone, or null after telling the user what is wrong with it. */
    protected String checkedPhone() {
        // Spaces around the number are trimmed before both checks, and callers get the trimmed
        // value.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.login_empty_phone);
            return null;
        }
        if (!RegularPhone.isMobile(phone)) {
            showToast(R.string.phone_number_error);
            return null;
        }
        return phone;
    }

    /** Checks the phone at the user centre, which then sends the SMS code. */
    protected void requestCode(String phone) {
        loginManager.checkPhone(phone);
    }

    private void onLoginClicked() {
        // Checks run in order (phone, then code, then the manager's cookie), and the first failure
        // shows its toast and stops. An empty phone with an empty code shows only the phone
        // message.
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.login_verifi_error);
            return;
        }
        // The manager's cookie must be non-empty; otherwise the user is told to ask for a code
        // first and nothing is sent.
        if (TextUtils.isEmpty(loginManager.cookie)) {
            showToast(R.string.login_get_verify_code_first);
            return;
        }
        login(phone, code);
    }

    protected void login(String phone, String code) {
        loginManager.loginWithPhone(phone, code);
    }

    /**
     * The user centre's login went through: its cookie logs in to the app's server. An account
     * without a phone (a QQ login) binds one first, and that bind logs the app in.
     */
    protected void loginToServer(User user, String cookie) {
        // A user without a phone never reaches the server here: the loading dialog closes, the
        // bind screen opens with the user id as a string, and this screen finishes.
        if (TextUtils.isEmpty(user.getPhone())) {
            ClickThrottle.dismissLoading();
            BindAccountActivity.start(this, String.valueOf(user.getId()), 3);
            finish();
            return;
        }
        // The server login uses the phone the user centre returned, not the one typed in.
        presenter.loginByPhone(user.getPhone());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, including a cancelled password screen, is ignored.
        if (requestCode == REQUEST_PASSWORD_LOGIN && resultCode == 2345) {
            ClickThrottle.showLoading(this, getString(R.string.login_now));
            // Reads the cookie stored in PreferenceStore under Cookie, the key onSuccess also
            // writes, and asks the manager for that user's info while the loading dialog shows.
            loginManager.fetchUserInfo(PreferenceStore.getString(getApplication(), "Cookie"));
        }
    }

    @Override
    public void onStart2() {
        // Shows the same loading text as the password path; hideProgress and onError close it.
        ClickThrottle.showLoading(this, getString(R.string.login_now));
    }

    @Override
    public void onSuccess(User user, String cookie) {
        // The cookie goes to SharedPrefs under cookie and to PreferenceStore under Cookie before
        // the server login starts, so both stores hold it even if that login fails.
        SharedPrefs.put("cookie", cookie);
        PreferenceStore.putString(getApplication(), "Cookie", cookie);
        loginToServer(user, cookie);
    }

    @Override
    public void onError(int code, String msg) {
        ClickThrottle.dismissLoading();
        showToast(msg);
    }

    @Override
    public void onCaptchaRefreshed() {
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        // A new picture is applied only while the dialog is showing; one that arrives while the
        // dialog is hidden is dropped.
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.getCaptchaImage().setImageBitmap(bitmap);
        }
    }

    @Override
    public void onStatusChecked(String phone, boolean registered) {
    }

    @Override
    public void onCaptchaRequired() {
        // No dialog is shown on a finishing screen, whose window could no longer host it.
        if (isFinishing()) {
            return;
        }
        // The dialog and its button handlers are created only once. Later captcha requests clear
        // the typed text and show the same dialog again.
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(this, R.style.reg_theme_dialog);
            captchaDialog.show();
            captchaDialog.getCancelButton().setOnClickListener(v -> captchaDialog.dismiss());
            captchaDialog.getCaptchaImage().setOnClickListener(v -> loginManager.refreshCaptcha());
            captchaDialog.getConfirmButton().setOnClickListener(v -> {
                String captcha = captchaDialog.getCaptchaEdit().getText().toString().trim();
                if (TextUtils.isEmpty(captcha)) {
                    showToast(R.string.user_center_caphcha_code_null_notice);
                } else {
                    captchaDialog.getErrorView().setVisibility(View.GONE);
                    // The phone is read from the field again here without checkedPhone, and the
                    // error line is hidden before each attempt.
                    loginManager.sendVerifyCode(phoneEdit.getText().toString().trim(), captcha);
                }
            });
        } else {
            captchaDialog.getCaptchaEdit().setText("");
            captchaDialog.show();
        }
    }

    @Override
    public void onSendCodeResult(boolean registered, int code, String msg) {
        // A failed send with the dialog open shows the error line and asks for a fresh captcha;
        // the message is shown as a toast whether or not the dialog was open.
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.getErrorView().setVisibility(View.VISIBLE);
            loginManager.refreshCaptcha();
        }
        showToast(msg);
    }

    @Override
    public void onCodeSent(boolean registered) {
        // The dialog exists only if a captcha was asked for at some point, hence the null check.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
        showToast(R.string.login_get_verifi_success);
        startCountdown();
    }

    @Override
    public void onRegisteredChanged(boolean registered) {
    }

    @Override
    public void onFailure(int code, String msg) {
        showToast(msg);
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginFailure(int code, String msg) {
        showToast(msg);
    }

    @Override
    public void onNeedCaptcha() {
    }

    @Override
    public void onStartLogin() {
    }

    @Override
    public void onPhoneRegistered(String phone) {
    }

    @Override
    public void onUnregistered() {
    }

    @Override
    public void onCodeVerified(String phone, String code) {
    }

    @Override
    public void showError(String message) {
        // An empty message falls back to the generic login failure text.
        showToast(TextUtils.isEmpty(message) ? getString(R.string.login_failed) : message);
    }

    @Override
    public void onRetry() {
        showToast(R.string.net_failed);
    }

    @Override
    public void onPhoneNotFound() {
    }

    @Override
    public void onLoginSuccess() {
        showToast(R.string.login_success);
        // Only a login opened with the intercept flag calls trim; the screen finishes in both
        // cases.
        if (interceptFlag) {
            TrimManager.getInstance().trim();
        }
        finish();
    }

    @Override
    public void hideProgress() {
        ClickThrottle.dismissLoading();
    }

    /** 60 s before another code can be asked for. */
    private void startCountdown() {
        // Any running timer is cancelled first, so two timers never write the button text at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setEnabled(false);
                // Shows whole seconds by integer division, so 42700 ms left shows 42s.
                getCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // After the minute, the button is enabled again with its original label.
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.login_get_verifi);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter and the manager both get onCallback. The loading dialog, the captcha
        // dialog and the timer are closed, so no tick or dialog outlives the screen.
        presenter.onCallback();
        loginManager.onCallback();
        ClickThrottle.dismissLoading();
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
