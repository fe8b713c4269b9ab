/*
 * Runs the second step of an SMS-code login or registration for a phone number passed in the
 * intent. On start it asks the server whether a picture captcha is needed, then either shows a
 * captcha dialog or requests the SMS code at once. A successful send starts a 60-second countdown
 * on the get-code button, driven by a main-thread Handler. When the code is submitted, fromType
 * ('login', 'reg' or 'commonReg') picks between logging in, quick registration, or checking the
 * code and moving on to password setup. The fields sessionId and needCaptcha are shared across
 * these callbacks and decide what each later request and click does.
 */
package com.zendevan.activity;

import okhttp3.Request;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.orhanobut.logger.Logger;
import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoadingRequestCallback;
import com.zendevan.LoginResultHelper;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.ImageCallback;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;

import java.io.IOException;

public class LoginOrRegByMsgStep2Activity extends ImmersiveActivity implements View.OnClickListener {
    // true代表需要显示输入验证码的Dialog false则不显示
    private boolean needCaptcha = false;

    /**
     * Read from the launching intent, or 0 when absent; reused to start password setup and to
     * match its result in onActivityResult.
     */
    private int requestCode;
    /**
     * phone and fromType come from the intent; sessionId starts as the intent's mSessionId and is
     * replaced by the Set_Cookie value of the captcha check response.
     */
    private String phone, sessionId, fromType;
    // 提示信息显示文本框
    private TextView tipText;
    private EditText codeEdit;
    // 立即登陆按钮
    private Button doneButton, getCodeButton;
    private ImageView clearButton;
    private TitleBarView titleBar;

    /**
     * Created in onCreate, so it is bound to the main thread and countdown ticks can update the
     * button directly.
     */
    private Handler handler;
    // 60秒回复时间
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Seconds left before resending; startCountdown resets it to COUNTDOWN_SECONDS and each tick
     * lowers it by one.
     */
    private int countdown;

    /**
     * Only one tick runnable is kept, so removeCallbacks can cancel the running countdown;
     * initCountdown replaces it on every successful send.
     */
    private Runnable countdownRunnable;
    /**
     * Holds the latest dialog; each showCaptchaDialog call builds a new one and overwrites this
     * field.
     */
    private CaptchaDialog captchaDialog;
    private String captchaCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_send_msg_belongto_uc2345);
        handler = new Handler();
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("requestCode", 0);
            phone = getIntent().getStringExtra("phone");
            sessionId = getIntent().getStringExtra("mSessionId");
            fromType = getIntent().getStringExtra("fromType");
        }
        initViews();
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
        // stopCountdown later restores this same configured normal and pressed drawable when the
        // countdown ends.
        getCodeButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(), AppConfig.getInstance().getButtonPressedColor()));
        // Called after initViews because either outcome touches views: the dialog is shown, or the
        // send's success starts the countdown on getCodeButton.
        checkCaptchaRequired(sessionId, UserCenterConfig.MID, phone);
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.txt_tip);
        codeEdit = (EditText) findViewById(R.id.et_msg_code);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        getCodeButton = (Button) findViewById(R.id.btn_get_msg_code);
        getCodeButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.img_clear_msg);
        clearButton.setOnClickListener(this);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("输入短信验证码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(this);
        // Any other fromType, including 'login', keeps the button text from the layout.
        if (TextUtils.equals(fromType, "commonReg")) {
            doneButton.setText("下一步");
        } else if (TextUtils.equals(fromType, "reg")) {
            doneButton.setText("完成");
        }
        // The clickable span covers indices 27 to 39, end exclusive: the twelve characters of the
        // hotline number. Changing this text means recounting both offsets.
        SpannableString s = new SpannableString("验证码的有效期为半小时，若您无法成功获取验证码，请拨打400-555-0100获取");
        s.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4005550100"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.use_protocol));
                ds.setUnderlineText(false);
            }
        }, 27, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(s);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text; clicking it also
                // hides it directly in onClick.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty input enables the done button, even a single character; clearing
                // the field disables it again.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    doneButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    doneButton.setEnabled(false);
                }
            }

        });

    }


    /**
     * 检测手机登录注册时是否需要显示验证码
     *
     * @param phone 需要登录|注册的手机号
     */
    public void checkCaptchaRequired(String mSessionId, String appId, String phone) {
        // This request always sends UserCenterConfig.MID as the app id.
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().isEnableShowCaptcha(mSessionId, UserCenterConfig.MID, phone);
        if (userCenterRequest != null) {
            userCenterRequest.execute(new Response2345Callback() {
                @Override
                public void onResponse(Response2345 response) {
                    super.onResponse(response);
                    if (response != null) {
                        // Both outcomes store the returned cookie as sessionId, which the later
                        // captcha image and send requests carry.
                        sessionId = response.Set_Cookie;
                        // Code 200 here means a captcha is required: the dialog opens, and the SMS
                        // is only requested when the user confirms it.
                        if (response.code == 200) {
                            needCaptcha = true;
                            showCaptchaDialog();
                        }
                    }
                }

                @Override
                public void onResultFailed(Response2345 response) {
                    super.onResultFailed(response);
                    if (response != null) {
                        sessionId = response.Set_Cookie;
                        // Code 201 on the failure path means no captcha is needed, so the SMS code
                        // is requested straight away with no captcha and no dialog.
                        if (response.code == 201) {
                            needCaptcha = false;
                            sendMsgCode(fromType, sessionId, UserCenterConfig.MID, phone, null, null);
                        }
                    }
                }
            });
        }
    }


    /**
     * 显示输入图形验证码的对话框
     */
    private void showCaptchaDialog() {
        // Skipped if the activity is already finishing, since the captcha check callback can
        // arrive after the user has left.
        if (!isFinishing()) {
            captchaDialog = new CaptchaDialog(LoginOrRegByMsgStep2Activity.this, R.style.reg_theme_dialog);
            captchaDialog.show();
            // Each newly shown dialog fetches a fresh captcha image bound to the current
            // sessionId.
            refreshCaptcha(captchaDialog.getCaptchaImage());
            captchaDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captchaDialog.dismiss();
                    // Cancels a pending captcha image load, which refreshCaptcha tags
                    // "getVerifyCode".
                    UserCenter2345Manager.getInstance().cancelRequest("getVerifyCode");
                }
            });
            captchaDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty entry is caught in sendMsgCode while needCaptcha is true, which
                    // shows a notice instead of sending.
                    captchaCode = captchaDialog.getCaptchaEdit().getText().toString();
                    // Passing the dialog lets the send callbacks show its progress view, dismiss
                    // it on success, and reload the image and show the error view on failure.
                    sendMsgCode(fromType, sessionId, UserCenterConfig.MID, phone, captchaCode, captchaDialog);
                }
            });
            captchaDialog.getCaptchaImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshCaptcha(captchaDialog.getCaptchaImage());
                }
            });
        }

    }

    /**
     * 点击登录验证码登录时
     */
    private void loginByPhoneMsg(String mSessionId, String appId, final String phone, String code) {
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().loginPhoneMsg(mSessionId, appId, phone, code);
        if (userCenterRequest != null) {
            userCenterRequest.execute(new LoadingRequestCallback(LoginOrRegByMsgStep2Activity.this, "请求服务器中...") {

                @Override
                public void onResponse(Response2345 response) {
                    super.onResponse(response);
                    // On success the returned cookie and the phone are saved to preferences before
                    // LoginResultHelper receives result 1.
                    PreferenceStore.putString(getApplication(), "Cookie", response.cookie);
                    PreferenceStore.putString(getApplication(), "usercenter_phone", phone);
                    LoginResultHelper.handleResult(LoginOrRegByMsgStep2Activity.this, 1, "登录成功");
                }

                @Override
                public void onResultFailed(Response2345 response) {
                    super.onResultFailed(response);
                    if (response != null)
                        ToastUtil.showShortToast(response.msg);
                }
            });
        }
    }

    /**
     * 点击注册面板中注册按钮时
     */
    private void regByPhoneQuick(String mSessionId, String appId, final String phone, String code) {
        // Same flow as loginByPhoneMsg but against the quick-registration endpoint; success is
        // likewise reported as a login with result 1.
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().regPhoneQuick(mSessionId, appId, phone, code);
        if (userCenterRequest != null) {
            userCenterRequest.execute(new LoadingRequestCallback(LoginOrRegByMsgStep2Activity.this, "正在请求服务器...") {

                @Override
                public void onResponse(Response2345 response) {
                    super.onResponse(response);
                    PreferenceStore.putString(getApplication(), "Cookie", response.cookie);
                    PreferenceStore.putString(getApplication(), "usercenter_phone", phone);
                    LoginResultHelper.handleResult(LoginOrRegByMsgStep2Activity.this, 1, "登录成功");
                }

                @Override
                public void onResultFailed(Response2345 response) {
                    super.onResultFailed(response);
                    if (response != null)
                        ToastUtil.showShortToast(response.msg);
                }
            });
        }
    }

    /**
     * 普通注册 下一步
     */
    private void checkRegCode(String mid, final String phone, final String msgCode) {
        // Unlike the other two submit paths, this check sends no sessionId, only the app id, phone
        // and code.
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().phoneCheckRegCode(mid, phone, msgCode);
        if (userCenterRequest != null) {
            userCenterRequest.execute(new LoadingRequestCallback(LoginOrRegByMsgStep2Activity.this, "正在请求服务器...") {

                @Override
                public void onResponse(Response2345 response) {
                    super.onResponse(response);
                    // Phone, code and requestCode are handed to SetPassWordActivity; its result
                    // returns through onActivityResult, which closes this screen on 2345.
                    Intent intent = new Intent(LoginOrRegByMsgStep2Activity.this, SetPassWordActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("msgCode", msgCode);
                    intent.putExtra("requestCode", requestCode);
                    startActivityForResult(intent, requestCode);
                }

                @Override
                public void onResultFailed(Response2345 response) {
                    super.onResultFailed(response);
                    if (response != null)
                        ToastUtil.showShortToast(response.msg);
                }

            });
        }
    }


    /**
     * 刷新验证码
     */
    private void refreshCaptcha(ImageView img_captcha_captcha) {
        // The request loads into the given ImageView, sends the current sessionId, and uses the
        // refresh drawable as its placeholder.
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().captcha(sessionId, img_captcha_captcha, R.drawable.login_refresh_img_belongto_uc2345);
        // This tag lets the dialog's cancel button stop the load by name.
        userCenterRequest.setRequestTag("getVerifyCode");
        userCenterRequest.execute(new ImageCallback());
    }

    /**
     * 获取验证码
     */
    private void sendMsgCode(String fromType, String mSessionId, String appId, String
            phone, String captchaCode, CaptchaDialog captchaDialog) {
        // When a captcha is required but none was typed, only a notice is shown and no request is
        // made.
        if (needCaptcha && TextUtils.isEmpty(captchaCode)) {
            ToastUtil.showShortToast(getResources().getText(R.string.user_center_caphcha_code_null_notice).toString());
        } else {
            UserCenterRequest userCenterRequest = null;
            // fromType chooses the send endpoint; any value other than these three leaves the
            // request null, so nothing is sent.
            if (fromType.equals("login")) {
                userCenterRequest = UserCenter2345Manager.getInstance().phoneSendLoginCode(mSessionId, appId, phone,
                        captchaCode, needCaptcha);
            } else if (fromType.equals("reg")) {
                userCenterRequest = UserCenter2345Manager.getInstance().phoneSendRegCodeQuick(mSessionId, appId, phone,
                        captchaCode, needCaptcha);
            } else if (fromType.equals("commonReg")) {
                userCenterRequest = UserCenter2345Manager.getInstance().phoneSendRegCode(mSessionId, appId, phone,
                        captchaCode, needCaptcha);
            }
            if (userCenterRequest != null) {
                userCenterRequest.execute(new Response2345Callback() {

                    @Override
                    public void onBeforeRequest(Request request) {
                        super.onBeforeRequest(request);
                        // Progress is shown only when a dialog was passed in; onAfterRequest hides
                        // it again.
                        if (captchaDialog != null) {
                            captchaDialog.getProgressView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResponse(Response2345 response) {
                        super.onResponse(response);
                        // Only code 200 counts as sent: needCaptcha is cleared so the get-code
                        // button then sends directly, the dialog closes, and the countdown starts.
                        if (response != null && response.code == 200) {
                            needCaptcha = false;
                            if (captchaDialog != null) {
                                captchaDialog.dismiss();
                            }
                            initCountdown();
                        }
                    }

                    @Override
                    public void onResultFailed(Response2345 response) {
                        super.onResultFailed(response);
                        // On failure a new captcha image is loaded if the dialog is still open,
                        // since the old one may no longer be accepted.
                        if (captchaDialog != null && captchaDialog.isShowing()) {
                            refreshCaptcha(captchaDialog.getCaptchaImage());
                        }
                        if (!TextUtils.isEmpty(response.msg)) {
                            ToastUtil.showLongToast(response.msg);
                        }
                        if (captchaDialog != null)
                            captchaDialog.getErrorView().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // IOException is reported as a network problem, and any other exception as
                        // a general request error.
                        if (e instanceof IOException) {
                            ToastUtil.showShortToast(getResources().getText(R.string.network_exception).toString());
                        } else {
                            ToastUtil.showShortToast(getResources().getText(R.string.request_exception).toString());
                        }
                    }

                    @Override
                    public void onAfterRequest() {
                        super.onAfterRequest();
                        if (captchaDialog != null) {
                            captchaDialog.getProgressView().setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    protected void initCountdown() {
        // Removing the old runnable before creating a new one keeps two sends from running two
        // countdowns at once.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countdownRunnable = new Runnable() {

            @Override
            public void run() {
                // Trace: startCountdown sets 60 and shows "60秒后重发"; one second later this tick
                // shows 59. After sixty ticks the count is 0 and stopCountdown replaces the text
                // with "重新发送".
                countdown--;
                getCodeButton.setText(countdown + "秒后重发");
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
        // The counter is reset before the first tick is posted, because each tick decrements it.
        countdown = COUNTDOWN_SECONDS;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            // This literal 60 must match COUNTDOWN_SECONDS, since the first tick shows
            // COUNTDOWN_SECONDS minus one.
            getCodeButton.setText("60秒后重发");
        }
    }

    private void stopCountdown() {
        // Cancelling the pending tick ends the countdown; the button is then re-enabled with its
        // configured drawable.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(), AppConfig.getInstance()
                .getButtonPressedColor()));
            getCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here means that after the screen is hidden, the button is clickable again when
        // the user returns, even within the 60 seconds.
        stopCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    @Override
    public void onClick(View v) {
        // A click that ClickThrottle.isFastClick(300) flags is dropped before any button is
        // handled.
        if (ClickThrottle.isFastClick(300)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_clear_msg) {
            codeEdit.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (id == R.id.btn_get_msg_code) {
            // needCaptcha stays true from a captcha-required check until a send succeeds, so until
            // then the button reopens the dialog.
            if (needCaptcha) {
                showCaptchaDialog();
            } else {
                sendMsgCode(fromType, sessionId, UserCenterConfig.MID, phone, null, null);
            }
        } else if (id == R.id.btn_done) {
            // The typed code is sent as entered, without trimming.
            String msgCode = codeEdit.getText().toString();
            if (fromType.equals("login")) {
                loginByPhoneMsg(sessionId, UserCenterConfig.MID, phone, msgCode);
            } else if (fromType.equals("reg")) {
                regByPhoneQuick(sessionId, UserCenterConfig.MID, phone, msgCode);
            } else if (fromType.equals("commonReg")) {
                checkRegCode(UserCenterConfig.MID, phone, msgCode);
            }
        } else if (id == R.id.title_btn_left) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.t("msg_step2").d("1:" + requestCode + ":::" + resultCode);
        // The parameter shadows the field, hence the qualified name. Only result 2345 for this
        // screen's own request code is passed on: this activity sets 2345 and closes, so the login
        // chain unwinds back to its caller.
        if (LoginOrRegByMsgStep2Activity.this.requestCode == requestCode && resultCode == 2345) {
            Logger.t("msg_step2").d(requestCode + ":::" + resultCode);
            setResult(2345);
            finish();
        }
    }
}
