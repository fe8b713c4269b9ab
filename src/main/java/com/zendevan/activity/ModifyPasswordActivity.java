/*
 * Lets a signed-in user change the login password by entering the old and new passwords and
 * sending them with the stored session cookie. Each field's text watcher records whether the field
 * is non-empty, shows or hides that field's clear button, and calls updateSubmitButton, so submit
 * is enabled only while both flags are true. Focus listeners also hide a clear button whenever its
 * field loses focus. On success the returned cookie replaces the stored one, AppConfig's callback
 * receives true and user info is cleared before the screen closes; failure or error reports false
 * instead.
 */
package com.zendevan.activity;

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

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.PreferenceStore;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;
import com.zendevan.AppConfig;

public class ModifyPasswordActivity extends ImmersiveActivity {

    private Button submitButton;
    private TitleBarView titleBar;
    EditText oldPasswordInput;
    EditText newPasswordInput;
    private FrameLayout oldClearLayout;
    private FrameLayout newClearLayout;
    private ImageView eyeIcon;
    /**
     * Tracks whether newPasswordInput currently shows plain text; it starts false, so the first
     * tap on the eye icon switches the field to visible text.
     */
    private boolean passwordVisible = false;
    /**
     * Written by the two text watchers and read by updateSubmitButton; both flags must be true for
     * submit to be enabled.
     */
    private boolean oldPasswordFilled = false;
    private boolean newPasswordFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_belongto_uc2345);
        // Replaces the root container's background with the color configured in AppConfig.
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
        oldClearLayout = (FrameLayout) findViewById(R.id.iv_restpwd_clear_old_layout);
        newClearLayout = (FrameLayout) findViewById(R.id.iv_restpwd_clear_new_layout);
        titleBar=(TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("修改登录密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        oldPasswordInput = (EditText) findViewById(R.id.etOldPwd);
        newPasswordInput = (EditText) findViewById(R.id.etNewPwd);
        eyeIcon = (ImageView) findViewById(R.id.iv_pwd_reset_eye);
        submitButton = (Button) findViewById(R.id.btnModifyPwd);
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag follows emptiness only, so a single character counts as filled; this
                // screen checks no minimum length.
                oldPasswordFilled = !TextUtils.isEmpty(editable);
                if (!TextUtils.isEmpty(editable) && editable.length() > 0)
                    oldClearLayout.setVisibility(View.VISIBLE);
                else
                    oldClearLayout.setVisibility(View.GONE);
                updateSubmitButton();
            }
        });
        // The clear button is shown only while the field has focus and holds text; losing focus
        // always hides it, even if text remains.
        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    oldClearLayout.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(oldPasswordInput.getText())) {
                        oldClearLayout.setVisibility(View.GONE);
                    } else {
                        oldClearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    newClearLayout.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(newPasswordInput.getText())) {
                        newClearLayout.setVisibility(View.GONE);
                    } else {
                        newClearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                newPasswordFilled = !TextUtils.isEmpty(editable);
                if (!TextUtils.isEmpty(editable) && editable.length() > 0)
                    newClearLayout.setVisibility(View.VISIBLE);
                else
                    newClearLayout.setVisibility(View.GONE);
                updateSubmitButton();
            }
        });
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility();
            }
        });
        oldClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") also fires the watcher above, which clears oldPasswordFilled, hides
                // the clear button and disables submit.
                oldPasswordInput.setText("");
                oldClearLayout.setVisibility(View.GONE);
            }
        });
        newClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordInput.setText("");
                newClearLayout.setVisibility(View.GONE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the session cookie stored under "Cookie" and sends it with both passwords
                // exactly as typed; if the manager returns null, no request is made and the tap
                // does nothing.
                UserCenterRequest request = UserCenter2345Manager.getInstance().password(PreferenceStore.getString(getApplication(), "Cookie"), oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
                if (request != null) {
                    request.execute(new Response2345Callback() {
                        @Override
                        public void onResponse(Object result) {
                            // Both result callbacks cast the raw result to Response2345 and hand
                            // it to the helper methods below.
                            handleSuccess((Response2345) result);
                        }

                        @Override
                        public void onResultFailed(Object result) {
                            handleFailure((Response2345) result);
                        }

                        // Runs in this order: base handling, a toast, the response's cookie
                        // overwriting the stored one, the external callback told true, user info
                        // cleared, and then the activity finishes.
                        public void handleSuccess(Response2345 response) {
                            super.onResponse(response);
                            ToastUtil.showLongToast("修改密码成功");
                            PreferenceStore.putString(getApplication(), "Cookie", response.cookie);
                            if (AppConfig.getInstance().getCallback() != null) {
                                AppConfig.getInstance().getCallback().onResult(true);
                            }
                            AppConfig.getInstance().clearUserInfo();
                            finish();
                        }

                        // Shows the server's msg text and reports false to the external callback;
                        // the screen stays open so the user can try again.
                        public void handleFailure(final Response2345 response) {
                            super.onResultFailed(response);
                            ToastUtil.showLongToast(response.msg);
                            if (AppConfig.getInstance().getCallback() != null) {
                                AppConfig.getInstance().getCallback().onResult(false);
                            }
                        }

                        // Request errors report false to the external callback without a toast
                        // from this class; the base callback's own handling runs first through
                        // super.
                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            if (AppConfig.getInstance().getCallback() != null) {
                                AppConfig.getInstance().getCallback().onResult(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the new password field switches between visible and masked input; the old password
     * field keeps whatever input type it already has.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            eyeIcon.setImageResource(R.drawable.selector_pwd_open_belongto_uc2345);
            passwordVisible = true;
            newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            eyeIcon.setImageResource(R.drawable.selector_pwd_close_belongto_uc2345);
            passwordVisible = false;
        }
    }

    /**
     * The enabled state and the background change together: the enabled look uses a drawable built
     * from AppConfig's start and end button colors, and the disabled look uses a fixed resource.
     */
    private void updateSubmitButton() {
        if (oldPasswordFilled && newPasswordFilled) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonStartColor(), AppConfig.getInstance().getButtonEndColor()));
        } else {
            submitButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            submitButton.setEnabled(false);
        }
    }
}
