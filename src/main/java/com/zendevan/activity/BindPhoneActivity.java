/*
 * Drives a phone-binding screen that either binds a new number or changes the current one, picked
 * by the "bindType" intent extra. Text watchers on the phone and code inputs set phoneValid and
 * codeFilled, and these flags decide whether the send-code and bind buttons are enabled. The
 * send-code button asks the server for an SMS code; a reply with code 200 starts a 60-second
 * countdown that a main-thread Handler runs by reposting a Runnable each second. The bind button
 * submits the phone and code, and success is passed to LoginResultHelper.handleResult.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.ImmersiveActivity;
import com.zendevan.EmailUtils;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.AppConfig;
import com.zendevan.LoginResultHelper;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.RegularPhone;
import com.torvivik.util.ToastUtil;

/**
 * 注释:绑定手机号页面
 */
public class BindPhoneActivity extends ImmersiveActivity {

    /**
     * Countdown length in seconds; beginCountdown shows this value first, and each tick of
     * countdownRunnable lowers it by one.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    public static final int TYPE_BIND = 1;
    public static final int TYPE_EDIT = 2;
    /**
     * Set by the phone watcher and read by updateSendCodeButton and updateBindButton; binding is
     * enabled only when this and codeFilled are both true.
     */
    private boolean phoneValid = false;
    private boolean codeFilled = false;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private ImageView clearCodeView;
    private Button sendCodeButton;
    private Button bindButton;
    private TextView tipView;
    private TitleBarView titleBar;
    /**
     * Seconds left in the current resend countdown; beginCountdown resets it and countdownRunnable
     * lowers it.
     */
    private int countdown;
    private Handler handler;
    private Runnable countdownRunnable;
    /**
     * Session cookie read once in onCreate and sent with every send-code and bind request.
     */
    String cookie;
    private int bindType;
    private String editCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_belongto_uc2345);
        cookie = PreferenceStore.getString(getApplication(), "Cookie");
        // When the extra is missing the screen binds; any value other than TYPE_BIND takes the
        // edit requests.
        bindType = getIntent().getIntExtra("bindType", TYPE_BIND);
        // Only the edit send-code request uses this; it may be null when the extra is absent.
        editCode = getIntent().getStringExtra("editCode");
        // new Handler() attaches to the calling thread's looper, so countdown ticks run on the UI
        // thread and may touch views.
        handler = new Handler();
        // initViews must run first, because initImmersive attaches listeners to the view fields it
        // assigns.
        initViews();
        initImmersive();
        findViewById(R.id.ll_content).setBackgroundColor(
                AppConfig.getInstance().getPageBackgroundColor());
    }

    /**
     * 描述:初始化逻辑
     */
    private void initImmersive() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field or a number EmailUtils.isPhoneNumber rejects clears the flag,
                // which disables both buttons.
                if (!TextUtils.isEmpty(s) && EmailUtils.isPhoneNumber(s.toString())) {
                    phoneValid = true;
                } else {
                    phoneValid = false;
                }
                // Both buttons are refreshed, because the bind button also depends on phone
                // validity.
                updateSendCodeButton();
                updateBindButton();
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code counts as filled; its length and format are not checked here.
                codeFilled = !TextUtils.isEmpty(s);
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }

                updateBindButton();
            }
        });
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request stays null only if neither branch assigns one, and the check below
                // then skips sending.
                UserCenterRequest mRequest = null;
                if (bindType == TYPE_BIND) {
                    mRequest = UserCenter2345Manager.getInstance()
                            .phoneSendBindCode(cookie, UserCenterConfig.MID,
                                    phoneInput.getText().toString());
                } else {
                    // The change path sends editCode from the intent together with the new number.
                    mRequest = UserCenter2345Manager.getInstance()
                            .phoneSendEditCode(cookie, UserCenterConfig.MID,
                                    phoneInput.getText().toString(), editCode);
                }
                if (mRequest != null) {
                    mRequest.execute(new Response2345Callback() {
                        @Override
                        public void onResponse(Object response) {
                            b((Response2345) response);
                        }

                        @Override
                        public void onResultFailed(Object response) {
                            a((Response2345) response);
                        }

                        // Shows the server message only when it is non-empty, so a failure with no
                        // message stays silent.
                        public void a(Response2345 response) {
                            super.onResultFailed(response);
                            if (!TextUtils.isEmpty(response.msg)) {
                                ToastUtil.showLongToast(response.msg);
                            }
                        }

                        // The success toast appears for every onResponse, but the countdown starts
                        // only when the response code is 200.
                        public void b(Response2345 response) {
                            ToastUtil.showLongToast("发送手机验证码成功");

                            if (response.code == 200) {
                                isImmersiveEnabled();
                            }
                        }
                    });
                }
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with sending the code, bindType chooses between the bind request and the
                // change request, both using the current text of the two inputs.
                UserCenterRequest mRequest = null;
                if (bindType == TYPE_BIND) {
                    mRequest = UserCenter2345Manager.getInstance()
                            .phoneBind(cookie, UserCenterConfig.MID,
                                    phoneInput.getText().toString(),
                                    verifyCodeInput.getText().toString());
                } else {
                    mRequest = UserCenter2345Manager.getInstance()
                            .phoneEdit(cookie, UserCenterConfig.MID,
                                    phoneInput.getText().toString(), verifyCodeInput.getText().toString());
                }
                if (mRequest != null) {
                    mRequest.execute(new Response2345Callback() {
                        @Override
                        public void onResponse(Object response) {
                            b((Response2345) response);
                        }

                        @Override
                        public void onResultFailed(Object response) {
                            a((Response2345) response);
                        }

                        @Override
                        public void onError(Exception error) {
                            super.onError(error);
                        }

                        // Shows the server message as a short toast, without the empty check used
                        // on the send-code failure path.
                        public void a(Response2345 response) {
                            super.onResultFailed(response);
                            ToastUtil.showShortToast(response.msg);
                        }

                        public void b(Response2345 response) {
                            super.onResponse(response);

                            // The result code 2 and the success message go to LoginResultHelper,
                            // which takes over what happens after a successful bind.
                            LoginResultHelper.handleResult(BindPhoneActivity.this,
                                    2, "绑定手机号成功");

                        }
                    });
                }
            }
        });
    }

    /**
     * 描述:初始化视图
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.etPhone);
        verifyCodeInput = (EditText) findViewById(R.id.etVerifyCode);
        tipView = (TextView) findViewById(R.id.txt_tip);
        sendCodeButton = (Button) findViewById(R.id.btnPhoneSendBindCode);
        bindButton = (Button) findViewById(R.id.btnBinding);
        clearCodeView = (ImageView) findViewById(R.id.img_clear_code);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("绑定手机");
        titleBar.setBtnRightVisibility(View.GONE);
        // The tip is shown from an HTML-formatted string resource; tapping it opens the dialer
        // with a preset number.
        tipView.setText(Html.fromHtml(getString(R.string.help_phone_msg)));
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    /**
     * 描述:绑定按钮状态更新
     */
    private void updateBindButton() {
        // Enabled means a themed pressed/normal background built from AppConfig colours; disabled
        // uses a fixed drawable resource.
        if (codeFilled && phoneValid) {
            bindButton.setEnabled(true);
            bindButton.setBackgroundDrawable(
                    createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(),
                            AppConfig.getInstance().getButtonPressedColor()));
        } else {
            bindButton.setBackgroundResource(
                    R.drawable.login_btn_unenable_belongto_uc2345);
            bindButton.setEnabled(false);
        }
    }

    /**
     * 描述:发送短信验证码按钮状态更新
     */
    private void updateSendCodeButton() {
        if (phoneValid) {
            sendCodeButton.setBackgroundDrawable(createButtonDrawable(
                    AppConfig.getInstance().getButtonNormalColor(),
                    AppConfig.getInstance().getButtonPressedColor()));
            // stopCountdown sets "重新发送", and the next line replaces it, so a newly valid number
            // shows the initial label and cancels any running countdown.
            stopCountdown();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
        } else {
            // An invalid number disables sending but leaves the current label in place.
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            sendCodeButton.setEnabled(false);
        }
    }

    private void updateSendCodeByPhone(String phone, String code) {
        if (!RegularPhone.isMobile(phone)) {
            String text = getResources().getString(R.string.login_please_enter_phone);
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
        } else {
            sendCodeButton.setBackgroundResource(R.color.bt_code_enable);
        }
    }

    /**
     * 描述:发送手机验证码时，更新发送按钮状态及文案
     */
    protected void isImmersiveEnabled() {
        // The pending tick from an earlier send is removed before countdownRunnable is replaced;
        // otherwise the old Runnable could no longer be cancelled and two countdowns would run.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: beginCountdown sets 60 and shows "60秒后重发"; one second later this shows
                // 59 and reposts, and at 0 it shows "0秒后重发" and then stopCountdown changes the
                // label to "重新发送".
                countdown--;
                sendCodeButton.setText(countdown + "秒后重发");
                if (countdown > 0) {
                    handler.postDelayed(this, 1000L);
                } else {
                    stopCountdown();
                }
            }
        };
        beginCountdown();
    }

    /**
     * 描述:按钮状态更新
     */
    private void beginCountdown() {
        // The first tick is posted a second later, so the label set below covers the first second.
        countdown = COUNTDOWN_SECONDS;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000L);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            sendCodeButton.setText(COUNTDOWN_SECONDS + "秒后重发");
        }

    }

    /**
     * 描述:按钮状态更新
     */
    private void stopCountdown() {
        // Removing the pending tick stops the reposting chain; the button is then re-enabled with
        // the themed background.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundDrawable(createButtonDrawable(
                    AppConfig.getInstance().getButtonNormalColor(),
                    AppConfig.getInstance().getButtonPressedColor()));
            sendCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any queued tick so that countdownRunnable does not keep reposting after the
        // activity is destroyed.
        stopCountdown();
    }
}
