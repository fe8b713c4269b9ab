/*
 * Reuses the inherited login screen for registration: it relabels the screen, hides password
 * login, shows the invite field and reroutes each step. requestCode first asks
 * presenter.checkPhone. An unregistered phone goes on through onUnregistered to
 * loginManager.checkPhone, while a registered one only gets a toast. login stores the trimmed
 * invite code in inviteCode and, when the code is not empty, checks it with presenter.verifyCode;
 * super.login then runs from onCodeVerified. loginToServer reads the same field later, so login
 * must run first for it to hold the current code.
 */
package com.torvivik.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvivik.R;
import com.torvivik.common.ActivityUtils;
import com.zendevan.library1.model.User;

import java.util.HashMap;

/**
 * Registration: the login screen for a phone the app's server doesn't know yet, with an optional
 * invite code checked before the SMS login. key_need_loginbtn shows a way to the login screen.
 */
@Route(path = "/login/register")
public class RegisterActivity extends LoginActivity {
    private EditText inviteEdit;
    /**
     * Starts empty and is set on every login call; loginToServer sends whatever it holds at that
     * moment.
     */
    private String inviteCode = "";

    public static void startWithParams(Context context, HashMap<String, Object> params) {
        ActivityUtils.startActivityWithExtras(context, RegisterActivity.class, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register);
        ((Button) findViewById(R.id.btn_login)).setText(R.string.register);
        // Registration goes through the SMS code only, so the way to password login is hidden.
        findViewById(R.id.tv_password_login).setVisibility(View.GONE);
        inviteEdit = (EditText) findViewById(R.id.et_invite_code);
        inviteEdit.setVisibility(View.VISIBLE);
        View toLogin = findViewById(R.id.tv_to_login);
        // The flag defaults to false, so without it the link to the login screen keeps whatever
        // visibility the layout gives it.
        if (getIntent().getBooleanExtra("key_need_loginbtn", false)) {
            toLogin.setVisibility(View.VISIBLE);
            toLogin.setOnClickListener(v -> {
                // interceptFlag is handed on to the login screen, and finishing here keeps the
                // register page from staying under it.
                LoginActivity.startWithInterceptFlag(this, interceptFlag);
                finish();
            });
        }
    }

    /** Asks the app's server first whether the phone has an account. */
    @Override
    protected void requestCode(String phone) {
        // No code is requested here; the flow continues only from onUnregistered.
        presenter.checkPhone(phone);
    }

    @Override
    public void onPhoneRegistered(String phone) {
        showToast(R.string.register_phone_registered);
    }

    @Override
    public void onUnregistered() {
        // When checkedPhone() returns null, nothing is requested and the user stays on the form.
        String phone = checkedPhone();
        if (phone != null) {
            loginManager.checkPhone(phone);
        }
    }

    @Override
    protected void login(String phone, String code) {
        // Trimming means an invite field holding only spaces counts as empty and skips the invite
        // check.
        inviteCode = inviteEdit.getText().toString().trim();
        if (inviteCode.isEmpty()) {
            super.login(phone, code);
        } else {
            // The check uses the login manager's cookie. onCodeVerified continues the login, and
            // onPhoneNotFound reports a wrong invite code.
            presenter.verifyCode(loginManager.cookie, phone, inviteCode);
        }
    }

    @Override
    public void onCodeVerified(String phone, String code) {
        // The SMS code is read again from codeEdit rather than taken from the parameter.
        super.login(phone, codeEdit.getText().toString().trim());
    }

    @Override
    public void onPhoneNotFound() {
        showToast(R.string.register_invite_code_error);
    }

    @Override
    protected void loginToServer(User user, String cookie) {
        // The cookie is not used; the server login sends the phone with the invite code kept by
        // login, which is "" when none was entered.
        presenter.loginByPhoneCode(user.getPhone(), inviteCode);
    }
}
