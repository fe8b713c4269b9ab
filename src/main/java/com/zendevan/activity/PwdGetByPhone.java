/*
 * Runs the phone step of password recovery: it shows the bound number masked, asks the server to
 * send a code, and checks the code the user types before moving on. onCreate reads the Cookie and
 * phone extras, and the send request and the check request both reuse that cookie. A send answered
 * with code 200 starts a 60-second countdown. That countdown is driven by one Handler and one
 * Runnable field, which startCountdown and stopCountdown share and onDestroy cancels. A successful
 * check opens PwdResetActivity with the cookie, the source "phone" and the trimmed code, then
 * closes this screen.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
 * 手机号找回登录密码-获取验证码
 */
public class PwdGetByPhone extends ImmersiveActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private TextView bindPhoneText;
    private TextView tipText;
    private EditText msgCodeInput;
    private ImageView clearMsgImage;
    private Button getCodeButton;
    private Button nextButton;

    // 从上一页传过来的用户信息
    private String cookie;

    // 倒计时Handler
    private Handler handler;
    /**
     * Seconds left before the send button is re-enabled. startCountdown resets it to
     * countdownSeconds, and countdownRunnable lowers it by one on each tick.
     */
    private int countdown;
    private static final int countdownSeconds = 60;
    /**
     * Rebuilt on every successful send. startCountdown posts it and stopCountdown removes it, so
     * all three must refer to the same instance.
     */
    private Runnable countdownRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pwd_by_phone_belongto_uc2345);

        // Created on the main thread in onCreate, so the ticks it posts update the button on the
        // UI thread.
        handler = new Handler();

        initViews();

        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());

        // 接收传递的数据
        cookie = getIntent().getStringExtra("Cookie");
        String phone = getIntent().getStringExtra("phone");

        // 设置手机号文字
        if (!TextUtils.isEmpty(phone)) {
            try {
                // Keeps the first three characters and everything from index 7 on, hiding indices
                // 3 to 6, so "12345678901" becomes "123****8901". A number shorter than seven
                // characters makes substring throw; the catch swallows it and the label keeps its
                // layout text.
                String phoneNumber = phone.substring(0, 3) + "****"
                        + phone.substring(7, phone.length());
                bindPhoneText.setText("已绑定手机：" + phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 设置底部文字带链接
        SpannableString spannableString = new SpannableString("验证码的有效期为半小时，若您无法成功获取验证码，请拨打400-555-0199获取");
        // Only offsets 27 to 39 are clickable, which are the twelve characters of the number after
        // 拨打. If the sentence changes, these offsets must be recounted or the link will cover the
        // wrong text.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call, so no call permission is needed.
                intent.setData(Uri.parse("tel:4005550199"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The parent call applies the default link styling first. The two lines after it
                // replace its color and drop its underline.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.use_protocol));
                ds.setUnderlineText(false);
            }
        }, 27, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan is drawn, but taps on it are not delivered.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());

        // 判断按钮是否可点击
        msgCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Any non-empty code enables next. There is no length check here, so whether the
                // code is valid is left to the server.
                if (!TextUtils.isEmpty(edt) && edt.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                } else {
                    nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("手机验证");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwdGetByPhone.this.finish();
            }
        });

        bindPhoneText = (TextView) findViewById(R.id.txt_get_pwd_tip);
        tipText = (TextView) findViewById(R.id.txt_tip);
        msgCodeInput = (EditText) findViewById(R.id.et_msg_code);
        clearMsgImage = (ImageView) findViewById(R.id.img_clear_msg);
        getCodeButton = (Button) findViewById(R.id.btn_get_msg_code);
        nextButton = (Button) findViewById(R.id.btn_next);

        clearMsgImage.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle.isFastClick(300L) flags are dropped before dispatch, so a quick
        // double tap does not send two requests.
        if (ClickThrottle.isFastClick(300L)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.img_clear_msg) {
            // 清空验证码
            msgCodeInput.setText("");
            clearMsgImage.setVisibility(View.GONE);
        } else if (id == R.id.btn_get_msg_code) {
            // 获取验证码
            requestMsgCode();
        } else if (id == R.id.btn_next) {
            // 下一步
            verifyMsgCode();
        }
    }

    /**
     * 请求发送验证码
     */
    private void requestMsgCode() {
        // Asks for a code using the cookie from the previous page and the channel "phone". When
        // the manager returns null, nothing is sent and no countdown starts.
        UserCenterRequest request = UserCenter2345Manager.getInstance().pwdFindSendCode(
                cookie,
                "phone"
        );
        if (null != request) {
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
                    // The countdown starts only for code 200. Any other code reaching onResponse
                    // leaves the button enabled and shows nothing.
                    if (response.code == 200) {
                        onCodeSent();
                    }
                }

                public void handleFailure(Response2345 response) {
                    super.onResultFailed(response);
                    ToastUtil.showLongToast(response.msg);
                }
            });
        }
    }

    /**
     * 发送验证码成功后，进行倒计时
     */
    protected void onCodeSent() {
        // Cancels a countdown still pending from an earlier send, so a second success never leaves
        // two runnables ticking the same counter.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                getCodeButton.setText(countdown + "秒后重发");

                if (countdown > 0) {
                    // Re-posts itself one second later while time remains, and at zero
                    // stopCountdown re-enables the button. Starting from 60, the ticks show 59
                    // down to 1; the zero tick's text is replaced at once by 重新发送.
                    handler.postDelayed(this, 1000L);
                } else {
                    stopCountdown();
                }
            }
        };
        // The runnable must be assigned before this call, since startCountdown posts
        // countdownRunnable.
        startCountdown();
    }

    /**
     * 验证验证码
     */
    private void verifyMsgCode() {
        String msgCode = msgCodeInput.getText().toString();
        // An empty code never reaches the server; a toast asks for input instead.
        if (TextUtils.isEmpty(msgCode)) {
            ToastUtil.showLongToast("请输入验证码");
            return;
        }

        UserCenterRequest request = UserCenter2345Manager.getInstance().pwdFindCheckCode(
                cookie,
                "phone",
                msgCode
        );

        // Any response delivered to onResponse moves on to the reset screen. Failures delivered to
        // onResultFailed stay here and show the server message.
        request.execute(new LoadingRequestCallback(this, "请求服务器中...") {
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
                goToPwdReset();
            }

            public void handleFailure(Response2345 response) {
                super.onResultFailed(response);
                ToastUtil.showLongToast(response.msg);
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Resets the counter to 60 on each start. The first tick runs one second later, so the
        // button text is set below to read 60 straight away.
        countdown = countdownSeconds;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000L);
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(false);
            // The button stays disabled during the countdown, so no new code can be requested
            // until stopCountdown runs.
            getCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            getCodeButton.setText(countdownSeconds + "秒后重发");
        }
    }

    /**
     * 结束倒计时
     */
    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
            // The enabled look is rebuilt by createButtonDrawable from AppConfig's normal and
            // pressed button colors rather than from a fixed resource.
            getCodeButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonColor(), AppConfig.getInstance().getButtonPressedColor()));
            getCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable cannot touch the button after the activity is
        // gone.
        stopCountdown();
    }

    private void goToPwdReset() {
        // The extras "from", "code" and "Cookie" are the keys PwdResetActivity reads in onCreate;
        // renaming either side breaks the hand-off.
        Intent intent = new Intent(this, PwdResetActivity.class);
        intent.putExtra("from", "phone");
        intent.putExtra("code", msgCodeInput.getText().toString().trim());
        intent.putExtra("Cookie", cookie);
        startActivity(intent);
        // finish removes this screen from the back stack, so backing out of the reset screen does
        // not return to code entry.
        finish();
    }

}
