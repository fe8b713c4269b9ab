/*
 * Ends phone registration: the user picks a login password, and the account is created from it
 * together with the phone and code passed in by the previous page. It reuses the reset layout with
 * a different title. Next is enabled for any non-empty password and calls regPhone with
 * UserCenterConfig.MID. A loading dialog opened in onBeforeRequest is closed on success, failure
 * and error. Failure and error report false to AppConfig's result listener when one is set, while
 * success stores the returned cookie under "Cookie" and hands the result to LoginResultHelper.
 */
package com.zendevan.activity;

import okhttp3.Request;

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
import com.zendevan.LoginResultHelper;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;

/**
 * 注册-设置登录密码
 */
public class SetPassWordActivity extends ImmersiveActivity {

    private TitleBarView titleBar;
    // 密码输入框
    EditText passwordInput;
    // 密码显示/隐藏切换按钮
    private ImageView eyeIcon;
    // 下一步按钮
    private Button nextButton;
    // 清空按钮
    private FrameLayout clearLayout;

    // 用户输入的手机号
    private String phone;
    // 之前页面已经输入的验证码
    private String msgCode;

    // 密码是否可见
    private boolean passwordVisible = false;

    /**
     * Activity创建入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_pwd_reset_belongto_uc2345);
        
        // 获取上一页传递的手机号和验证码
        if (getIntent() != null) {
            // Without an intent both fields stay null and are passed to regPhone as null.
            phone = getIntent().getStringExtra("phone");
            msgCode = getIntent().getStringExtra("msgCode");
        }
        
        // 设置主题背景色
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());

        // 初始化视图组件
        clearLayout = (FrameLayout) findViewById(R.id.iv_restpwd_clear_account_layout);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // Same layout as the reset screen, so only the title tells the two apart.
        titleBar.setTitle("设置登录密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPassWordActivity.this.finish();
            }
        });
        passwordInput = (EditText) findViewById(R.id.et_new_password);
        eyeIcon = (ImageView) findViewById(R.id.iv_pwd_reset_eye);
        nextButton = (Button) findViewById(R.id.btn_next);
        
        // 监听密码输入变化
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                // Unlike the reset screen, one character is enough to enable next. The clear
                // button follows the same split: it is shown for "a" and hidden for "".
                if (TextUtils.isEmpty(pwd) || pwd.length() <= 0) {
                    clearLayout.setVisibility(View.GONE);
                    nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    nextButton.setEnabled(false);
                } else {
                    clearLayout.setVisibility(View.VISIBLE);
                    nextButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                    nextButton.setEnabled(true);
                }
            }
        });

        // 切换密码可见性按钮
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // 清空输入内容按钮
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which also disables next.
                passwordInput.setText("");
                clearLayout.setVisibility(View.GONE);
            }
        });

        // 下一步按钮点击事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle flags are dropped, so a double tap does not register
                // twice.
                if (ClickThrottle.isFastClick(300L)) {
                    return;
                }
                
                // 发起注册请求
                UserCenterRequest request = UserCenter2345Manager.getInstance().regPhone(
                        UserCenterConfig.MID,
                        phone, // 手机号
                        passwordInput.getText().toString(), // 密码
                        msgCode // 验证码
                );
                // The password is read at press time and sent untrimmed, while MID, phone and
                // msgCode come from config and the previous page. A null request means nothing is
                // sent and no loading dialog opens.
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

                        @Override
                        public void onError(Exception e) {
                            // Errors carry no response, so a fixed toast is shown. The listener
                            // still hears a failed result.
                            super.onError(e);
                            ToastUtil.showShortToast("注册失败");
                            if (AppConfig.getInstance().getResultListener() != null) {
                                AppConfig.getInstance().getResultListener().onResult(false, null, null);
                            }
                            ClickThrottle.dismissLoading();
                        }

                        public void handleFailure(Response2345 response) {
                            super.onResultFailed(response);
                            // The listener, when set, is told of the failure with null payloads.
                            if (AppConfig.getInstance().getResultListener() != null) {
                                AppConfig.getInstance().getResultListener().onResult(false, null, null);
                            }
                            // The message is only read when a response is present.
                            if (response != null) {
                                ToastUtil.showShortToast(response.msg);
                            }
                            ClickThrottle.dismissLoading();
                        }

                        public void handleSuccess(Response2345 response) {
                            super.onResponse(response);
                            ClickThrottle.dismissLoading();
                            // 保存登录信息
                            PreferenceStore.putString(SetPassWordActivity.this, "Cookie", response.cookie);
                            LoginResultHelper.handleResult(SetPassWordActivity.this, 3, "注册成功");
                        }

                        @Override
                        public void onBeforeRequest(Request request) {
                            // Loading is shown before the request goes out; every outcome closes it.
                            super.onBeforeRequest(request);
                            ClickThrottle.showLoading(SetPassWordActivity.this, "正在请求服务器...");
                        }
                    });
                }
            }
        });
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisibility() {
        // The shown state sets the text class with the visible-password variation; the hidden state
        // restores the text class together with the password variation.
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
                    InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT
            );
            eyeIcon.setImageResource(R.drawable.selector_pwd_close_belongto_uc2345);
            passwordVisible = false;
        }
    }
}
