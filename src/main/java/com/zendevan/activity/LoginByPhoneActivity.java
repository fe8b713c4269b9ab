/*
 * Phone-number and password login screen. onCreate binds the views, applies AppConfig colors and
 * visibility, and reads the caller's requestCode. onResume refills the last saved phone. Text
 * watchers keep two validity flags that enable or disable the login button. doLogin checks the
 * input again, sends the login request and handles the result: success stores the cookie and
 * phone, while a failure clears the password and can reveal a captcha row. Child login screens are
 * started with the same requestCode, and a 2345 result from them is passed back to this screen's
 * caller.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoadingRequestCallback;
import com.zendevan.LoginResultHelper;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.ImageCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.RegularPhone;
import com.torvivik.util.ToastUtil;

public class LoginByPhoneActivity extends ImmersiveActivity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private Button loginButton;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    private ImageView verifyCodeImage;
    private LinearLayout verifyCodeZone;

    private String account;
    private String password;
    private String verifyCode;
    private Button msgLoginButton;
    private Button forgetPasswordButton;
    private Button otherLoginButton;
    /**
     * Null until the first failed login, which fills it from Set_Cookie. It is then passed to
     * every later login and captcha call, so the captcha image and the next login attempt share
     * one session value.
     */
    private String cookie;
    private TitleBarView titleBar;
    /**
     * Defaults to 0 when the extra is absent. It is reused as the request code for child screens
     * and must match in onActivityResult for a result to be forwarded.
     */
    private int requestCode;
    /**
     * Only the 304 branch of handleFailure sets this to true, and nothing in this class clears it.
     * From then on every login sends the verify code, and every later failure refreshes the
     * captcha.
     */
    private boolean needVerifyCode = false;
    /**
     * Set by the account watcher and read only by updateLoginButtonState, together with
     * passwordValid.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_belongto_uc2345);
        initViews();
        // Must follow initViews, because initImmersive changes the link buttons that initViews
        // looks up; called earlier, those fields would still be null.
        initImmersive();

        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("requestCode", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen returns to the front, so a saved phone replaces whatever was
        // typed. setText fires the account watcher, which recomputes accountValid and the button
        // state.
        String saveAccount = PreferenceStore.getString(getApplication(), "usercenter_phone");

        if (!TextUtils.isEmpty(saveAccount))
            accountEdit.setText(saveAccount);
    }

    protected void initViews() {
        verifyCodeZone = (LinearLayout) findViewById(R.id.ll_login_verify_code_zone);
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        verifyCodeEdit = (EditText) findViewById(R.id.et_login_verify_code);
        loginButton = (Button) findViewById(R.id.bt_login);
        clearAccountIcon = (ImageView) findViewById(R.id.iv_login_clear_account);
        clearPasswordIcon = (ImageView) findViewById(R.id.iv_login_clear_password);
        verifyCodeImage = (ImageView) findViewById(R.id.iv_image_verify_code);
        msgLoginButton = (Button) findViewById(R.id.btn_login_msg);
        forgetPasswordButton = (Button) findViewById(R.id.btn_login_forget_password);
        otherLoginButton = (Button) findViewById(R.id.btn_login_other);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.login_in));
        titleBar.setBtnRightText(getString(R.string.register));
        titleBar.getBtnRight().setOnClickListener(this);
        titleBar.getBtnLeft().setOnClickListener(this);

        loginButton.setOnClickListener(this);
        clearAccountIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        verifyCodeImage.setOnClickListener(this);
        msgLoginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);


        //用户名edit 内容改变监听
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon as soon as any text exists. The focus listener below can
                // hide it again.
                if (!TextUtils.isEmpty(s)) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state requires an account that passes EmailUtils.isPhoneNumber, while
                // checkInput separately requires RegularPhone.isMobile. Input must satisfy both
                // before a request is sent.
                if (!TextUtils.isEmpty(s) && s.length() > 0 && EmailUtils.isPhoneNumber(s.toString())) {
                    accountValid = true;
                } else {
                    accountValid = false;
                }
                // Each edit re-evaluates both flags, so the button follows whichever field changed
                // last.
                updateLoginButtonState();
            }
        });


        //用户名获取焦点改变事件
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the clear icon even when text remains, so only the focused
                // field offers clearing.
                if (!hasFocus) {
                    clearAccountIcon.setVisibility(View.GONE);
                } else {

                    if (TextUtils.isEmpty(accountEdit.getText())) {
                        clearAccountIcon.setVisibility(View.GONE);
                    } else {
                        clearAccountIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //密码edit 获取焦点改变监听
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPasswordIcon.setVisibility(View.GONE);
                } else {

                    if (TextUtils.isEmpty(passwordEdit.getText())) {
                        clearPasswordIcon.setVisibility(View.GONE);
                    } else {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //密码edit 内容改变监听
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is not trimmed here but is trimmed in doLogin. A password of three
                // spaces enables the button, then trims to "" and fails checkInput with the
                // password hint toast.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    passwordValid = true;
                } else {
                    passwordValid = false;
                }
                updateLoginButtonState();
            }
        });


    }

    private void initImmersive() {
        // AppConfig colors and visibility flags are applied once, at creation; changes made later
        // do not restyle this screen.
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
        // INVISIBLE rather than GONE keeps the button's layout space, so the title bar does not
        // shift.
        if (!AppConfig.getInstance().isRegisterVisible())
            findViewById(R.id.title_btn_rihgt).setVisibility(View.INVISIBLE);

        if (!AppConfig.getInstance().isMsgLoginVisible()) {
            msgLoginButton.setVisibility(View.INVISIBLE);
        } else {
            // Only the second color passed is the pressed link color; the other three are the
            // normal link color. The same pattern repeats for the other two link buttons.
            msgLoginButton.setTextColor(createColorStateList(AppConfig.getInstance().getLinkTextColor(),
                    AppConfig.getInstance().getLinkTextPressedColor(),
                    AppConfig.getInstance().getLinkTextColor(),
                    AppConfig.getInstance().getLinkTextColor()));
        }

        if (!AppConfig.getInstance().isForgetPasswordVisible()) {
            forgetPasswordButton.setVisibility(View.INVISIBLE);
        } else {
            forgetPasswordButton.setTextColor(createColorStateList(AppConfig.getInstance().getLinkTextColor(),
                    AppConfig.getInstance().getLinkTextPressedColor(),
                    AppConfig.getInstance().getLinkTextColor(),
                    AppConfig.getInstance().getLinkTextColor()));
        }

        if (!AppConfig.getInstance().isOtherLoginVisible()) {
            otherLoginButton.setVisibility(View.INVISIBLE);
        } else {
            otherLoginButton.setTextColor(createColorStateList(AppConfig.getInstance().getLinkTextColor(),
                    AppConfig.getInstance().getLinkTextPressedColor(),
                    AppConfig.getInstance().getLinkTextColor(),
                    AppConfig.getInstance().getLinkTextColor()));
        }
    }

    private void updateLoginButtonState() {
        // Enabled state uses a drawable built from the configured button colors. Disabled state
        // uses a fixed resource and ignores the config.
        if (accountValid && passwordValid) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonColor(), AppConfig.getInstance().getButtonPressedColor()));
        } else {
            loginButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // When isFastClick(300L) reports a fast click, the click is dropped for every button here,
        // including back and the clear icons.
        if (ClickThrottle.isFastClick(300L)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_login_clear_account) {
            // Clearing the field fires the watcher, so accountValid turns false and the login
            // button is disabled again.
            accountEdit.setText("");
            clearAccountIcon.setVisibility(View.GONE);
        } else if (id == R.id.iv_login_clear_password) {
            passwordEdit.setText("");
            clearPasswordIcon.setVisibility(View.GONE);
        } else if (id == R.id.bt_login) {
            doLogin();
        } else if (id == R.id.btn_login_msg) {
            openMsgLogin();
        } else if (id == R.id.btn_login_other) {
            openOtherLogin();
        } else if (id == R.id.btn_login_forget_password) {
            openForgetPassword();
        } else if (id == R.id.iv_image_verify_code) {
            refreshCaptcha();
        } else if (id == R.id.title_btn_rihgt) {
            openRegister();
        } else if (id == R.id.title_btn_left) {
            finish();
        }
    }

    /**
     * Started without a request code, so its result never reaches onActivityResult.
     */
    private void openForgetPassword() {
        Intent intent = new Intent(this, PwdGetByLocalActivity.class);
        startActivity(intent);
    }

    private void openOtherLogin() {
        Intent intent = new Intent(this, LoginByUserOrEmailActivity.class);
        // The child receives this screen's requestCode, so a success result it returns matches the
        // check in onActivityResult.
        intent.putExtra("requestCode", requestCode);
        startActivityForResult(intent, requestCode);
    }

    private void openMsgLogin() {
        Intent intent = new Intent(this, LoginOrRegByMsgStep1Activity.class);
        // The "type" extra tells the shared step-1 screen which flow to run; registration below
        // sends "commonReg".
        intent.putExtra("type", "login");
        intent.putExtra("requestCode", requestCode);
        startActivityForResult(intent, requestCode);
    }

    private void openRegister() {
        Intent intent = new Intent(this, LoginOrRegByMsgStep1Activity.class);
        intent.putExtra("type", "commonReg");
        startActivity(intent);
    }


    private void doLogin() {
        // All three values are trimmed before validation and sending, unlike the watcher checks.
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        verifyCode = verifyCodeEdit.getText().toString().trim();

        // A second, stricter gate. The button only proves EmailUtils.isPhoneNumber passed and the
        // password was non-empty before trimming.
        if (!checkInput(account, password, verifyCode)) {
            return;
        }
        // On the first attempt cookie is null and needVerifyCode is false, so the verify code is
        // sent as not required. If login returns null, no request is made and no message appears.
        UserCenterRequest request = UserCenter2345Manager.getInstance().login(cookie, account, password, verifyCode, needVerifyCode);
        if (request != null) {
            request.execute(new LoadingRequestCallback(this, getString(R.string.login_now), AppConfig.getInstance().getLoadingStyle()) {
                @Override
                public void onResponse(Object response) {
                    handleSuccess((Response2345) response);
                }

                @Override
                public void onResultFailed(Object response) {
                    handleFailure((Response2345) response);
                }

                public void handleSuccess(Response2345 response) {
                    // handleSuccess and handleFailure are plain helpers, not overrides, so they
                    // call the base onResponse and onResultFailed themselves to keep the base
                    // callback behavior.
                    super.onResponse(response);
                    // The saved phone is what onResume puts back into the account field next time.
                    PreferenceStore.putString(LoginByPhoneActivity.this.getApplication(), "Cookie", response.cookie);
                    PreferenceStore.putString(LoginByPhoneActivity.this.getApplication(), "usercenter_phone", LoginByPhoneActivity.this.account);
                    LoginResultHelper.handleResult(LoginByPhoneActivity.this, 1,
                            LoginByPhoneActivity.this.getString(R.string.login_success));
                    // Only the password is cleared on success; the phone stays in the field.
                    passwordEdit.setText("");
                }

                public void handleFailure(Response2345 response) {
                    super.onResultFailed(response);
                    showToast(response.msg);
                    resetInputAfterFailure();
                    // Only the first failure's Set_Cookie is kept. Later failures keep the
                    // existing value, so the captcha session stays stable.
                    if (TextUtils.isEmpty(cookie)) {
                        cookie = response.Set_Cookie;
                    }


                    // Trace: the first failure has code 304, so the captcha is fetched with the
                    // new cookie, the flag becomes true and the row appears. On the second failure
                    // the flag is already true, so the captcha refreshes whatever the code is.
                    if (needVerifyCode) {
                        refreshCaptcha();
                    } else {
                        if (response.code == 304) {
                            refreshCaptcha();
                            if (!needVerifyCode) {
                                needVerifyCode = true;
                                verifyCodeZone.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Login failures are also reported to an app-level callback, if one is set,
                    // with no user data.
                    if (AppConfig.getInstance().getLoginCallback() != null) {
                        AppConfig.getInstance().getLoginCallback().onLoginResult(false, null, null);
                    }

                }

                @Override
                public void onError(Exception e) {
                    // A transport error only notifies the callback. It keeps the typed input and
                    // cookie and does not touch the captcha state.
                    super.onError(e);
                    if (AppConfig.getInstance().getLoginCallback() != null) {
                        AppConfig.getInstance().getLoginCallback().onLoginResult(false, null, null);
                    }
                }

            });
        }
    }

    private boolean checkInput(String account, String password, String code) {
        // Checks run in order and stop at the first failure, so at most one toast appears. An
        // invalid phone with an empty password shows only the phone warning.
        boolean flag = false;
        String warning = "";
        if (!RegularPhone.isMobile(account)) {
            warning = getResources().getString(R.string.login_please_enter_phone);
        } else if (TextUtils.isEmpty(password)) {
            warning = getResources().getString(R.string.login_password_hint);
        } else if (verifyCodeZone.getVisibility() == View.VISIBLE && TextUtils.isEmpty(code)) {
            warning = getResources().getString(R.string.please_enter_verify_code);
        } else {
            flag = true;
        }
        if (!TextUtils.isEmpty(warning)) {
            showToast(warning);
        }
        return flag;
    }


    private void showToast(String str) {
        ToastUtil.showShortToast(str);
    }


    private void resetInputAfterFailure() {
        passwordEdit.setText("");
        // The verify code field is cleared only when shown, because the old image is replaced on
        // each failure that reaches this point.
        if (verifyCodeZone.getVisibility() == View.VISIBLE) {
            verifyCodeEdit.setText("");
        }
    }

    private void refreshCaptcha() {
        // Uses the current cookie, so it must run after handleFailure has stored Set_Cookie for
        // the new image to match the next login.
        UserCenter2345Manager.getInstance().captcha(cookie, verifyCodeImage, R.drawable.login_refresh_img_belongto_uc2345).execute(
                new ImageCallback());
    }

    /**
     * 子页面返回登录成功结果时，回传结果并关闭本页
     */
    @Override
    protected void onActivityResult(int activityRequestCode, int resultCode, Intent data) {
        super.onActivityResult(activityRequestCode, resultCode, data);
        Logger.t("jys").d("1:" + activityRequestCode + ":::" + resultCode);
        // Example: requestCode 7 with a child returning 2345 for request 7 leads to
        // setResult(2345) and finish. A cancel, or any other code, leaves this screen open.
        if (this.requestCode == activityRequestCode && resultCode == 2345) {
            Logger.t("jys").d(activityRequestCode + ":::" + resultCode);
            setResult(2345);
            finish();
        }
    }
}
