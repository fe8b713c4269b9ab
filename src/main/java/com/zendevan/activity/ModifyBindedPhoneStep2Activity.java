/*
 * Verifies the current phone before it is rebound. The user requests an SMS code and types it, the
 * code is checked on the server, and on success BindPhoneActivity opens with bindType 2 and the
 * typed code as "editCode". The cookie read in onCreate goes with both requests, and the raw
 * "phone" extra is used only for the masked label. Text in the code field sets hasInput, which
 * updateNextButton turns into the next button's state. A send response with code 200 starts a
 * Handler countdown, one tick per second, that disables the send button; onStop and onDestroy
 * cancel it.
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

import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoadingRequestCallback;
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
 * 修改已绑定手机号 - 步骤2: 验证手机号
 */
public class ModifyBindedPhoneStep2Activity extends ImmersiveActivity {

    /**
     * Session cookie from PreferenceStore key "Cookie", passed with both the send-code and the
     * check-code requests.
     */
    String cookie;
    // 60s 后重发
    private static final int COUNTDOWN_SECONDS = 60;
    private EditText codeInput;
    private TextView tipText;
    private Button sendCodeButton;
    private Button nextButton;
    private ImageView clearImage;
    private TextView phoneText;

    private TitleBarView titleBar;

    /**
     * True for any non-empty code text; a single character enables the next button.
     */
    private boolean hasInput = false;

    /**
     * Raw number from the "phone" extra. It appears only in the masked label and is not sent with
     * either request.
     */
    private String phone;

    // Handler for updating count down UI
    private Handler handler;
    /**
     * Current tick task. A send that returns 200 replaces it, and resetCountdown removes it from
     * the handler.
     */
    private Runnable countdownTask;
    /**
     * Seconds left, counted from COUNTDOWN_SECONDS down to 0.
     */
    private int countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_binded_phone_step2_belongto_uc2345);
        cookie = PreferenceStore.getString(getApplication(), "Cookie");
        phone = getIntent().getStringExtra("phone");
        // Created on the main thread before setListeners, so the countdown ticks can touch the
        // send button directly.
        handler = new Handler();
        // Needs phone already read for the label, and must precede setListeners, which uses the
        // views bound here.
        bindViews();
        // 设置监听
        setListeners();
        View content = findViewById(R.id.ll_content);
        content.setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
        sendCodeButton.setBackgroundDrawable(
                createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(),
                        AppConfig.getInstance().getButtonPressedColor()));
    }

    private void setListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as input. The clear icon uses the same test, and the
                // next button is then updated to match.
                hasInput = TextUtils.isEmpty(s) ? false : true;
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
                updateNextButton();
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires afterTextChanged, which hides the icon and disables the
                // next button.
                codeInput.setText("");
            }
        });

        /**
         * 发送验证码
         */
        class Callback extends Response2345Callback {

            @Override
            public void onResponse(Object object) {
                // Assumes the library delivers a Response2345 to both the success path and the
                // failure path.
                Response2345 response = (Response2345) object;
                handleSuccess(response);
            }

            @Override
            public void onResultFailed(Object object) {
                handleFailure((Response2345) object);
            }

            public void handleFailure(Response2345 response2345) {
                super.onResultFailed(response2345);
                // A failure with an empty server message shows nothing.
                if (!TextUtils.isEmpty(response2345.msg)) {
                    ToastUtil.showLongToast(response2345.msg);
                }
            }

            public void handleSuccess(Response2345 response2345) {
                // This toast appears for every response routed here; only code 200 starts the
                // 60-second countdown.
                ToastUtil.showLongToast("发送手机验证码（绑定）成功");
                // 发送成功后 60s 才可重发
                if (response2345.code == 200) {
                    // 初始化倒计时任务
                    prepareCountdown();
                }
            }
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the cookie and UserCenterConfig.MID; the number shown on screen is
                // not part of the request.
                UserCenterRequest mRequest = UserCenter2345Manager.getInstance()
                        .phoneSendVerifyCode(cookie, UserCenterConfig.MID);
                // A null request means the tap has no effect and shows no message.
                if (mRequest != null) {
                    Callback mCallback = new Callback();
                    mRequest.execute(mCallback);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which ClickThrottle.isFastClick reports true, with 500 ms passed as the
                // window, are dropped before the check request is built.
                if (ClickThrottle.isFastClick(500L)) {
                    return;
                }
                // Built with this activity and the loading_now text. Its base onResultFailed and
                // onResponse are called first, before the short toasts.
                class Callback extends LoadingRequestCallback {

                    public Callback() {
                        super(ModifyBindedPhoneStep2Activity.this,
                                ModifyBindedPhoneStep2Activity.this.getString(R.string.loading_now));
                    }

                    @Override
                    public void onResponse(Object object) {
                        Response2345 response = (Response2345) object;
                        onSuccess(response);
                    }

                    @Override
                    public void onResultFailed(Object object) {
                        onFailure((Response2345) object);
                    }

                    public void onFailure(Response2345 response2345) {
                        super.onResultFailed(response2345);
                        if (!TextUtils.isEmpty(response2345.msg)) {
                            ToastUtil.showShortToast(response2345.msg);
                        }
                    }

                    public void onSuccess(Response2345 response2345) {
                        super.onResponse(response2345);
                        ToastUtil.showShortToast("验证成功");

                        // BindPhoneActivity receives bindType 2 and the typed code as "editCode".
                        // This step is not finished, so it stays on the back stack.
                        Intent i = new Intent(ModifyBindedPhoneStep2Activity.this, BindPhoneActivity.class);
                        i.putExtra("bindType", 2);
                        i.putExtra("editCode", codeInput.getText().toString());
                        startActivity(i);
                    }
                }

                // Checks the typed code on the server; the next screen opens only from onSuccess.
                UserCenterRequest mRequest = UserCenter2345Manager.getInstance()
                        .phoneCheckVerifyCode(cookie, UserCenterConfig.MID, codeInput.getText().toString());
                if (mRequest != null) {
                    Callback mCallback = new Callback();
                    mRequest.execute(mCallback);
                }
            }
        });
    }

    private void bindViews() {
        codeInput = (EditText) findViewById(R.id.etVerifyCode);
        tipText = (TextView) findViewById(R.id.txt_tip);
        sendCodeButton = (Button) findViewById(R.id.btnPhoneSendBindCode);
        nextButton = (Button) findViewById(R.id.btnNext);
        clearImage = (ImageView) findViewById(R.id.img_clear_code);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        // Relies on phone having been read in onCreate before bindViews.
        phoneText.setText("已绑定手机：" + EmailUtils.maskAccount(phone));

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("手机验证");
        titleBar.setBtnRightVisibility(View.GONE);

        // help_phone_msg holds HTML markup that is rendered as styled text.
        tipText.setText(Html.fromHtml(getString(R.string.help_phone_msg)));
        // Tapping the help text opens the dialer with a fixed number filled in. ACTION_DIAL only
        // opens the dialer and does not place the call.
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent phoneIntent = new Intent(
                        "android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:4000000000"));
                startActivity(phoneIntent);
            }
        });
    }

    /**
     * Runs after every text change. The enabled look uses the AppConfig colours and the disabled
     * look a fixed drawable.
     */
    private void updateNextButton() {
        if (hasInput) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundDrawable(
                    createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(),
                            AppConfig.getInstance().getButtonPressedColor()));
        } else {
            nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            nextButton.setEnabled(false);
        }
    }

    /**
     * 准备倒数时间任务
     */
    protected void prepareCountdown() {
        // Removes the previous tick before the field is replaced, so two tasks never decrement the
        // shared count at the same time.
        if (null != handler) {
            handler.removeCallbacks(countdownTask);
        }
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Trace: the button shows 60秒后重发 at start, then 59 after one second, 58 after two,
                // and so on. At 0 the task stops and resetCountdown shows 重新发送.
                countdown--;
                sendCodeButton.setText(countdown + "秒后重发");

                // Re-posts only while seconds remain.
                if (countdown > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    resetCountdown();
                }
            }
        };

        startCountdown();
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Always restarts at 60, even over a countdown that was still running.
        countdown = COUNTDOWN_SECONDS;

        if (null != handler) {
            // The first tick comes one second later, so the starting label is set below.
            handler.postDelayed(countdownTask, 1000);
        }

        if (null != sendCodeButton) {
            sendCodeButton.setEnabled(false);
            // Keeps the button disabled and greyed for the whole countdown, blocking another send
            // until it ends or is reset.
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            sendCodeButton.setText(COUNTDOWN_SECONDS + "秒后重发");
        }
    }

    /**
     * 倒数时间结束, 重置倒数任务
     */
    private void resetCountdown() {
        // Also runs with no countdown active, and then only re-enables the send button.
        if (null != handler) {
            handler.removeCallbacks(countdownTask);
        }

        if (null != sendCodeButton) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
            sendCodeButton.setBackgroundDrawable(
                    createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(),
                            AppConfig.getInstance().getButtonPressedColor()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the countdown and re-enables sending, so on return a new code
        // can be requested at once.
        resetCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so none runs after the activity is destroyed.
        resetCountdown();
    }
}
