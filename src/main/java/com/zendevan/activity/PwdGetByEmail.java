/*
 * Runs the email step of password recovery. It reads the bound email and a session cookie from the
 * launching intent and shows the email masked. The user can request a code, which on success locks
 * the resend button behind a 60-second countdown, and can submit the code for checking. A
 * successful check opens PwdResetActivity with the code and cookie. The countdown state (handler,
 * countdownRunnable, countdown) is shared by setupCountdown, startCountdown and stopCountdown, and
 * onDestroy stops it.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoadingRequestCallback;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;

/**
 * 通过邮件重置密码界面
 */
public class PwdGetByEmail extends ImmersiveActivity implements View.OnClickListener {

    /**
     * Length of the resend lockout in seconds; startCountdown resets countdown to it and each tick
     * subtracts one.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private EditText codeInput;
    private ImageView clearButton;
    private Button sendCodeButton;
    private Button nextButton;
    private TextView tipText;
    private Handler handler;
    /**
     * Seconds left before resending is allowed; it is read and written only from handler ticks and
     * startCountdown.
     */
    private int countdown;
    /**
     * Kept so removeCallbacks can cancel the one pending tick.
     */
    private Runnable countdownRunnable;
    private TextView pwdTipText;
    /**
     * Session cookie from the previous screen; it is sent with both the send and check requests
     * and forwarded to the reset page.
     */
    private String cookie;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pwd_by_email_belongto_uc2345);
        // A Handler built without a Looper binds to the current thread, here the main thread, so
        // countdown ticks may touch views directly.
        handler = new Handler();
        // Must run before the masking below, because it is what assigns pwdTipText.
        initImmersive();
        //初始化界面颜色
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getMainColor());
        String email = getIntent().getStringExtra("email");
        cookie = getIntent().getStringExtra("Cookie");
        try {
            int idx = email.lastIndexOf("@");
            String receiveCode = email.substring(0, 3) + "******" + email.substring(idx, email.length());
            pwdTipText.setText("已绑定邮箱：" + receiveCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initImmersive() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("邮箱验证");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pwdTipText = findViewById(R.id.txt_get_pwd_tip);
        tipText = findViewById(R.id.txt_tip);
        codeInput = (EditText) findViewById(R.id.et_msg_code);
        clearButton = findViewById(R.id.img_clear_msg);
        sendCodeButton = findViewById(R.id.btn_get_msg_code);
        nextButton = findViewById(R.id.btn_next);
        clearButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        String tip = "我没有收到邮件:\n" +
                "1.请检查邮箱地址是否正确\n" +
                "2.检查你的邮件垃圾箱\n" +
                "3.请在邮箱设置中将“service.example”添加到白名单后再点击\n" +
                "4.若仍未收到，请稍后点击重新发送";
        tipText.setText(tip);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled only while the code field holds at least one
                // character.
                if (TextUtils.isEmpty(s) || s.length() <= 0) {
                    nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    private void verifyCode() {
        // Checked untrimmed here, but goToResetPage trims the value it forwards.
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showLongToast("请输入验证码");
            return;
        }
        // On success the reset page is opened; on failure the server's message is toasted and the
        // user can retry.
        UserCenter2345Manager.getInstance().pwdFindCheckCode(cookie, "email", code).execute(new LoadingRequestCallback(this, "请求服务器中...") {
            @Override
            public void onResponse(Response2345 result) {
                super.onResponse(result);
                goToResetPage();
            }

            @Override
            public void onResultFailed(Response2345 result) {
                super.onResultFailed(result);
                ToastUtil.showLongToast(result.msg);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        UserCenterRequest request = UserCenter2345Manager.getInstance().pwdFindSendCode(cookie, "email");
        // If no request is built, nothing happens and no message is shown.
        if (request != null) {
            request.execute(new Response2345Callback() {
                @Override
                public void onResponse(Response2345 result) {
                    super.onResponse(result);
                    // The countdown starts only for code 200; any other code reaching onResponse
                    // shows nothing.
                    if (result.code == 200) {
                        ToastUtil.showLongToast("发送验证码成功");
                        setupCountdown();
                    }
                }

                @Override
                public void onResultFailed(Response2345 result) {
                    super.onResultFailed(result);
                    ToastUtil.showLongToast(result.msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickThrottle.isFastClick(300) reports true, the click is dropped. This keeps quick
        // double taps from sending duplicate requests.
        if (ClickThrottle.isFastClick(300)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.img_clear_msg) {
            // Hides the clear icon along with emptying the field; the code watcher then disables
            // the next button.
            codeInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (i == R.id.btn_get_msg_code) {
            sendCode();
        } else if (i == R.id.btn_next) {
            verifyCode();
        }
    }

    /**
     * 初始化倒计时
     */
    protected void setupCountdown() {
        // Cancels any tick from an earlier send so two runnables never decrement the same counter,
        // which would halve the lockout.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: text shows 60 at once, then 59 after one second, and so on; the tick that
                // reaches 0 calls stopCountdown, which replaces the label with "重新发送".
                countdown--;
                sendCodeButton.setText(countdown + "秒后重发");
                if (countdown > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                }
            }
        };
        startCountdown();
    }

    private void startCountdown() {
        // Reset before posting so a restarted countdown begins from the full 60.
        countdown = COUNTDOWN_SECONDS;
        if (handler != null) {
            // The first tick fires one second later; the label below already shows the full count
            // so it does not lag.
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            sendCodeButton.setText(COUNTDOWN_SECONDS + "秒后重发");
        }
    }

    private void stopCountdown() {
        // Removing the pending tick keeps it from firing after the button has been re-enabled.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            // The re-enabled button uses the configured start and end button colours, not the
            // disabled colour resource.
            sendCodeButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonStartColor(),
                    AppConfig.getInstance().getButtonEndColor()));
            sendCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks so the handler no longer posts updates to this destroyed activity's views.
        stopCountdown();
    }

    private void goToResetPage() {
        Intent intent = new Intent(PwdGetByEmail.this, PwdResetActivity.class);
        intent.putExtra("from", "email");
        // The trimmed code and the cookie let the reset page complete the change; "from" marks the
        // email route.
        intent.putExtra("code", codeInput.getText().toString().trim());
        intent.putExtra("Cookie", cookie);
        startActivity(intent);
        // Finishing removes this step, so going back from the reset page skips it.
        finish();
    }
}
