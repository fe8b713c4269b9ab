/*
 * Sets a login password for the first time from a single input field. A text watcher shows the
 * clear button while the field has text and enables the next button only once the text reaches six
 * characters. Taps on the clear button, the eye icon and the next button share one onClick, which
 * drops taps that ClickThrottle reports as fast and then dispatches by view id. The next button
 * sends the stored cookie, UserCenterConfig.MID and the password. Only a response code of 200
 * saves the returned cookie and closes the screen.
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
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;
import com.zendevan.ClickThrottle;
import com.zendevan.AppConfig;

/**
 * 首次设置登录密码。
 */
public class PwdFirstSetActivity extends ImmersiveActivity implements View.OnClickListener {

    /**
     * Holds the text of the latest submit attempt; submitPassword sets it before validation runs.
     */
    private String password;
    private String unusedText2;
    private String unusedText3;
    private String unusedText4;

    private TitleBarView titleBar;
    private EditText newPasswordInput;
    private FrameLayout clearLayout;
    private ImageView eyeIcon;
    private Button nextButton;
    /**
     * Flipped by togglePasswordVisibility; it starts false, so the first tap reveals the password
     * text.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password__belongto_uc2345);
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
        /*初始化控件*/
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("设置登录密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        clearLayout = (FrameLayout) findViewById(R.id.iv_restpwd_clear_account_layout);
        clearLayout.setOnClickListener(this);
        eyeIcon = (ImageView) findViewById(R.id.iv_pwd_reset_eye);
        eyeIcon.setOnClickListener(this);
        // The watcher reads nextButton, which is assigned only after this registration, so no text
        // change may occur between here and that assignment.
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clear button visibility follows the text alone here; no focus listener hides it.
                if (!TextUtils.isEmpty(charSequence)) {
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Six characters is the threshold: "abc12" (5) leaves next disabled, "abc123" (6)
                // enables it, and deleting back below six disables it again.
                if (!TextUtils.isEmpty(editable) && editable.length() >= 6) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                } else {
                    nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // When ClickThrottle.isFastClick(300L) returns true, the click is dropped for all three
        // buttons handled here.
        if (ClickThrottle.isFastClick(300L)) {
            return;
        }

        int id = view.getId();
        if (id == R.id.iv_restpwd_clear_account_layout) {//点击文字删除
            // setText("") also fires the watcher, which hides the clear button and disables next.
            newPasswordInput.setText("");
            clearLayout.setVisibility(View.GONE);
        } else if (id == R.id.iv_pwd_reset_eye) {//点击眼睛按钮
            togglePasswordVisibility();
        } else if (id == R.id.btn_next) {//点击下一步
            submitPassword();
        }
    }

    /**
     * 设置登录密码
     */
    private void submitPassword() {
        password = newPasswordInput.getText().toString();
        // Only emptiness is checked again here; the six-character minimum is enforced only through
        // the button's enabled state.
        if (isPasswordValid(password)) {
            UserCenterRequest request = UserCenter2345Manager.getInstance().setPassword(PreferenceStore.getString(getApplication(), "Cookie"), UserCenterConfig.MID, password);
            // A null request sends nothing and shows no message.
            if (request != null) {
                request.execute(new Response2345Callback() {
                    @Override
                    public void onResponse(Object result) {
                        handleSuccess((Response2345) result);
                    }

                    @Override
                    public void onResultFailed(Object result) {
                        handleFailure((Response2345) result);
                    }

                    public void handleSuccess(Response2345 response) {
                        super.onResponse(response);
                        // onResponse can still carry a code other than 200; in that case nothing
                        // is saved, no toast comes from this class and the screen stays open.
                        if (response.code == 200) {
                            PreferenceStore.putString(getApplication(), "Cookie", response.cookie);
                            ToastUtil.showLongToast("设置密码成功");
                            finish();
                        }
                    }

                    // Failure shows a toast with the server msg appended; with no onError
                    // override, request errors get only the base callback's handling.
                    public void handleFailure(Response2345 response) {
                        super.onResultFailed(response);
                        ToastUtil.showLongToast("设置密码失败:" + response.msg);
                    }
                });
            }
        }
    }

    /**
     * Only newPasswordInput changes input type; the icon is swapped to match the new state.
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
     * Returns false and shows a prompt only for null or empty input; any non-empty string passes.
     */
    private boolean isPasswordValid(String password) {
        boolean valid = true;
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showLongToast("请输入密码");
            valid = false;
        }
        return valid;
    }
}
