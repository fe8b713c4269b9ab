/*
 * Collects a new password for recovery and sends it with the data handed over by the previous
 * step. onCreate stores the from, code and Cookie extras, then initViews wires the clear button,
 * the visibility eye and the next button to the shared onClick. Next is enabled only once the
 * input holds six or more characters. Pressing it passes the cookie, from, code and the typed
 * password to findPwd. On success a toast confirms and the phone login screen opens on top of this
 * one; on failure the server message is shown.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;

/**
 * 找回密码-重置密码
 */
public class PwdResetActivity extends ImmersiveActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private EditText passwordInput;
    private FrameLayout clearLayout;
    private ImageView eyeIcon;
    private Button nextButton;

    // 上一页传过来的数据
    private String cookie;

    // 密码是否可见
    private boolean passwordVisible = false;

    /**
     * The recovery channel that produced the code; PwdGetByPhone sets it to "phone". It is passed
     * unchanged to findPwd.
     */
    private String from;

    /**
     * The verification code accepted on the previous step, sent unchanged alongside the new
     * password.
     */
    private String code;

    /**
     * Set from the input each time next is pressed; only resetPassword reads it.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_reset_belongto_uc2345);

        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());

        // 接收上一页传递过来的数据
        from = getIntent().getStringExtra("from");
        code = getIntent().getStringExtra("code");
        cookie = getIntent().getStringExtra("Cookie");

        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("重设密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwdResetActivity.this.finish();
            }
        });
        passwordInput = (EditText) findViewById(R.id.et_new_password);
        clearLayout = (FrameLayout) findViewById(R.id.iv_restpwd_clear_account_layout);
        clearLayout.setOnClickListener(this);
        eyeIcon = (ImageView) findViewById(R.id.iv_pwd_reset_eye);
        eyeIcon.setOnClickListener(this);

        // 注册输入框变化监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears whenever there is any text and hides again once the
                // text is deleted or cleared.
                if (!TextUtils.isEmpty(s)) {
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters is the minimum: "abc12" leaves next disabled, while "abc123"
                // enables it.
                if (!TextUtils.isEmpty(s) && s.length() >= 6) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                } else {
                    nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    nextButton.setEnabled(false);
                }
            }
        });

        // Must stay before any code that sets the password text, since the watcher registered
        // above reads this field on every change.
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that ClickThrottle flags are ignored, so one press sends one reset
        // request.
        if (ClickThrottle.isFastClick(300L)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_restpwd_clear_account_layout) {
            passwordInput.setText("");
            clearLayout.setVisibility(View.GONE);
        } else if (id == R.id.iv_pwd_reset_eye) {
            togglePasswordVisibility();
        } else if (id == R.id.btn_next) {
            resetPassword();
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        password = passwordInput.getText().toString();
        // validatePassword only rejects empty input; the six-character minimum lives in the
        // watcher's enabled state.
        if (!validatePassword(password)) {
            return;
        }
        UserCenterRequest request =
                UserCenter2345Manager.getInstance().findPwd(
                        cookie,
                        from,
                        code,
                        password
                );
        // A null request from the manager means nothing is sent and no message is shown.
        if (request!=null) {
            request.execute(new Response2345Callback() {
                @Override
                public void onResponse(Object response) {
                    handleSuccess((Response2345) response);
                }

                @Override
                public void onResultFailed(Object response) {
                    handleFailure((Response2345) response);
                }

                public void handleSuccess(Response2345 response) {
                    super.onResponse(response);
                    ToastUtil.showLongToast("重置密码成功");
                    // A reset is no login, so no "com.usercenter.loginsuccess" broadcast: it would
                    // close every user-centre screen, this one too, with the login result 2345.
                    // This screen stays beneath the login screen, whose login closes them all.
                    Intent intent1 = new Intent(PwdResetActivity.this, LoginByPhoneActivity.class);
                    PwdResetActivity.this.startActivity(intent1);
                }

                public void handleFailure(Response2345 response) {
                    super.onResultFailed(response);
                    // The server message is appended to a fixed prefix so the user sees why the
                    // reset was refused.
                    ToastUtil.showLongToast("重置密码失败:" + response.msg);
                }
            });
        }
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisibility() {
        // The shown state sets the text class with the visible-password variation; the hidden state
        // sets the text class together with the password variation.
        if (!passwordVisible) {
            // 显示密码
            eyeIcon.setImageResource(R.drawable.selector_pwd_open_belongto_uc2345);
            // passwordVisible starts false, so the first tap shows the password; each later tap
            // flips it together with the icon.
            passwordVisible = true;
            passwordInput.setInputType(
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_CLASS_TEXT
            );
        } else {
            // 隐藏密码
            passwordInput.setInputType(
                    InputType.TYPE_TEXT_VARIATION_PASSWORD |  // 密码输入框
                            InputType.TYPE_CLASS_TEXT
            );
            eyeIcon.setImageResource(R.drawable.selector_pwd_close_belongto_uc2345);
            passwordVisible = false;
        }
        // 光标移动到文字结尾
        passwordInput.setSelection(passwordInput.getText().length());
    }
    
    /**
     * 密码验证
     */
    private boolean validatePassword(String password) {
        // Null and empty both fail with a toast. Any other string passes, whatever its length.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showLongToast("请输入密码");
            return false;
        }

        return true;

    }
}
