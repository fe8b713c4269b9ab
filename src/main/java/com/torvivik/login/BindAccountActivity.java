/*
 * Runs a screen that links a third-party account to a phone number by first logging in or
 * quick-registering that phone with the user center, then binding it on the app server. Tapping
 * the code link runs checkPhoneStatus, then checkCaptcha, then sendVerifyCode, with an optional
 * captcha dialog between them; tapping bind runs onBindClicked, then checkInviteAndBind,
 * requestBind and finally bindThirdPartyAccount. The cookie field and the isLoginExisting and
 * captchaRequired flags are shared across these steps: each user-center reply replaces the cookie,
 * and the bind step refuses to run until a cookie exists. Any UpdateUserInfoEvent closes the
 * screen.
 */
package com.torvivik.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torvivik.R;
import com.torvivik.constant.Constants;
import com.torvivik.collect.TaskHelper;
import com.torvivik.collect.UnionHelper;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.base.BaseActivity;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.bean.LoginInfo;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.NetworkUtils2;
import com.torvivik.util.StatusBarUtil;
import com.zendevan.ClickThrottle;
import com.zendevan.LoadingRequestCallback;
import com.zendevan.PreferenceStore;
import com.zendevan.activity.CaptchaDialog;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.ImageCallback;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.RegularPhone;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Request;

@Route(path = "/login/bind")
public class BindAccountActivity extends BaseActivity {

    private static final String TAG = "BindAccount";
    private static final int CLICK_INTERVAL = 1000;
    /**
     * Shorter throttle used by the bind path, so that onBindClicked and checkInviteAndBind, which
     * run back to back in one tap, are each checked against 300 ms rather than the 1000 ms used
     * for the code link.
     */
    private static final int SHORT_CLICK_INTERVAL = 300;
    /**
     * Type value passed to ServerApi.bindPhone to mark the request as a bind.
     */
    private static final int TYPE_BIND = 1;
    private EditText phoneEdit;
    private ImageView clearPhoneView;
    private Button bindButton;
    private EditText codeEdit;
    private TextView getCodeView;
    private CountDownTimer countDownTimer;
    private ImageView backView;
    /**
     * Read from the launching intent and sent to the server in bindThirdPartyAccount; it is not
     * checked here for null or empty.
     */
    private String thirdPartyId;
    /**
     * Selects which statistics events fire on open and on a successful bind: 0, 1 and 2 each map
     * to their own pair of events, while 3 and the default of -1 (extra missing) fire none.
     */
    private int fromSource;
    /**
     * Chooses between the login and quick-register endpoints for both sending the code and
     * submitting it. Only checkPhoneStatus sets it, from status "1" (true) or "0" (false); any
     * other status leaves the previous value, which starts as false.
     */
    private boolean isLoginExisting;
    /**
     * Session cookie passed to every user-center request and replaced by the Set_Cookie of each
     * phone-status and captcha-check reply. requestBind needs it to be non-empty, so a code must
     * be requested before binding.
     */
    private String cookie;
    /**
     * Set to true when the captcha check returns 200, and to false when the check returns 201 or a
     * code is sent. While true, sendVerifyCode refuses an empty captcha.
     */
    private boolean captchaRequired = false;

    /**
     * Launches this screen with the third-party id and source under the extra keys that initViews
     * reads back.
     */
    public static void start(Context context, String thirdPartyId, int fromSource) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.ExtraKeys.THIRD_PARTY_ID, thirdPartyId);
        params.put(Constants.ExtraKeys.FROM_SOURCE, fromSource);
        ActivityUtils.startActivityWithExtras(context, BindAccountActivity.class, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        // Pads the root layout by the status bar height so that content does not sit under a
        // translucent status bar.
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_login));
        // Registers before any request starts, so the UpdateUserInfoEvent posted by
        // bindThirdPartyAccount is also delivered to dealLoginStatusEvent; onDestroy unregisters.
        EventBusUtil.register(this);
        initViews();
        initListeners();
        // initViews has already read fromSource, so this check sees the intent value.
        if (fromSource == 0) {
            WlbStatisticHelper.onEvent("xqrw_6");
        } else if (fromSource == 1) {
            WlbStatisticHelper.onEvent("xqrw_9");
        } else if (fromSource == 2) {
            WlbStatisticHelper.onEvent("xqrw_14");
        }
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        clearPhoneView = (ImageView) findViewById(R.id.iv_login_clear_phone);
        codeEdit = (EditText) findViewById(R.id.et_login_verifi);
        getCodeView = (TextView) findViewById(R.id.tv_verifi_tips);
        bindButton = (Button) findViewById(R.id.btnBind);
        backView = (ImageView) findViewById(R.id.title_back);
        thirdPartyId = getIntent().getStringExtra(Constants.ExtraKeys.THIRD_PARTY_ID);
        fromSource = getIntent().getIntExtra(Constants.ExtraKeys.FROM_SOURCE,-1);
        // Starts the bind button dimmed; it goes to full opacity after the first edit of the code
        // field.
        bindButton.setAlpha(0.5f);
    }

    private void initListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon when the field is empty. The code link is enabled only at
                // exactly 11 characters, for example "1380013800" (10) leaves it disabled. The
                // full mobile-number check still runs when the link is clicked.
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    clearPhoneView.setVisibility(View.GONE);
                    getCodeView.setEnabled(false);
                } else {
                    clearPhoneView.setVisibility(View.VISIBLE);
                    getCodeView.setEnabled(phoneEdit.getText().length() == 11);
                }
                refreshBindButton();
            }
        });
        // Clearing the phone also clears the code, and both watchers then refresh the bind button
        // to disabled.
        clearPhoneView.setOnClickListener(v -> {
            phoneEdit.setText("");
            codeEdit.setText("");
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the code field, even deleting it to empty, restores full opacity;
                // refreshBindButton alone decides whether the button is enabled.
                bindButton.setAlpha(1f);
                refreshBindButton();
            }
        });
        getCodeView.setOnClickListener(v -> {
            // A second tap within CLICK_INTERVAL (1000 ms), as reported by ClickThrottle, is
            // dropped, so a double tap does not start two status checks.
            if (ClickThrottle.isFastClick(CLICK_INTERVAL)) {
                return;
            }
            String phoneNumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast(R.string.login_empty_phone);
                return;
            }
            if (!RegularPhone.isMobile(phoneNumber)) {
                showToast(R.string.phone_number_error);
                return;
            }
            // Starts the chain that fetches a fresh cookie and the login or register mode before
            // any code is sent.
            checkPhoneStatus(phoneNumber);
        });
        bindButton.setOnClickListener(v -> onBindClicked());
        backView.setOnClickListener(v -> finish());
    }

    /**
     * Enables binding only when both fields hold text; whether the phone is valid is checked
     * later, on click.
     */
    private void refreshBindButton() {
        if (TextUtils.isEmpty(codeEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText())) {
            bindButton.setEnabled(false);
        } else {
            bindButton.setEnabled(true);
        }
    }

    /**
     * Second validation pass that repeats the phone checks from onBindClicked and reads the code
     * again before submitting. It is throttled by the same 300 ms interval.
     */
    private void checkInviteAndBind(String phone) {
        if (ClickThrottle.isFastClick(SHORT_CLICK_INTERVAL)) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.register_invite_code_hint);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.login_empty_phone);
            return;
        }
        if (!RegularPhone.isMobile(phone)) {
            showToast(R.string.phone_number_error);
            return;
        }
        requestBind(phone, code);
    }

    private void requestBind(String phone, String code) {
        // Without a cookie from checkPhoneStatus and checkCaptcha there is no session to submit
        // the code against, so the user is asked to request a code first.
        if (TextUtils.isEmpty(cookie)) {
            showToast(R.string.login_get_verify_code_first);
            ClickThrottle.dismissLoading();
            return;
        }
        if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
            showToast(R.string.net_failed);
            return;
        }
        UserCenterRequest request = null;
        // Mirrors the choice made in sendVerifyCode: an existing account logs in with the SMS
        // code, and a new number is registered quickly with it.
        if (isLoginExisting) {
            request = UserCenter2345Manager.getInstance().loginPhoneMsg(cookie, UserCenterConfig.MID,
                    phone, code);
        } else {
            request = UserCenter2345Manager.getInstance().regPhoneQuick(cookie, UserCenterConfig.MID,
                    phone, code);
        }
        if (request == null) {
            showToast(R.string.register_error);
            ClickThrottle.dismissLoading();
            return;
        }
        ClickThrottle.dismissLoading();
        // Uses a LoadingRequestCallback with the registering message; success continues into the
        // server bind rather than finishing here.
        request.execute(new LoadingRequestCallback(this,
                getString(R.string.register_registering), true) {
            @Override
            public void onResponse(Object result) {
                onSuccess((Response2345) result);
            }

            @Override
            public void onResultFailed(Object result) {
                onFailed((Response2345) result);
            }

            public void onSuccess(Response2345 response) {
                if (response == null) {
                    showToast(R.string.register_error);
                } else {
                    // Stores the new cookie in two preference stores and the phone under the
                    // user-center key before the server bind. These writes stay in place even if
                    // the later bind fails.
                    PreferenceStore.putString(ActivityTracker.getApplication(), "Cookie", response.cookie);
                    PreferenceStore.putString(ActivityTracker.getApplication(), "usercenter_phone", phone);
                    SharedPrefs.put("cookie", response.cookie);
                    bindThirdPartyAccount(response.cookie, phone);
                }
            }

            public void onFailed(Response2345 response) {
                // A failed login or registration only clears the code, which disables the bind
                // button until a new code is typed.
                codeEdit.setText("");
            }

            @Override
            public void onBeforeRequest(Request request) {
                super.onBeforeRequest(request);
            }

            @Override
            public void onAfterRequest() {
                super.onAfterRequest();
            }
        });
    }

    private void onBindClicked() {
        if (ClickThrottle.isFastClick(SHORT_CLICK_INTERVAL)) {
            return;
        }
        String phoneNumber = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(R.string.login_empty_phone);
            return;
        }
        if (!RegularPhone.isMobile(phoneNumber)) {
            showToast(R.string.phone_number_error);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.login_verifi_error);
            return;
        }
        checkInviteAndBind(phoneNumber);
    }

    /**
     * First step of code sending: asks the user center whether the phone already has an account
     * and captures the session cookie from the reply.
     */
    private void checkPhoneStatus(final String phone) {
        if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
            showToast(R.string.net_failed);
        } else {
            UserCenterRequest request = UserCenter2345Manager.getInstance().getPhoneStatus(cookie,
                    UserCenterConfig.MID, phone);
            if (request == null) {
                showToast(R.string.login_get_verifi_error);
            } else {
                request.execute(new LoadingRequestCallback(this, "") {
                    @Override
                    public void onResponse(Object result) {
                        onSuccess((Response2345) result);
                    }

                    @Override
                    public void onResultFailed(Object result) {
                        onFailed((Response2345) result);
                    }

                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                    }

                    public void onSuccess(Response2345 response) {
                        ClickThrottle.dismissLoading();
                        // Only a 200 reply moves on. A reply with any other code, or a null one,
                        // ends the chain silently with no toast.
                        if (response != null && response.code == 200) {
                            String status = "";
                            cookie = response.Set_Cookie;
                            try {
                                // Parses the data payload as JSON for its status field. A
                                // JSONException leaves status as "", which matches neither branch
                                // below, so isLoginExisting keeps its old value and checkCaptcha
                                // still runs.
                                status = JSON.parseObject(response.data).getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.equals(status, "1")) {
                                isLoginExisting = true;
                            } else if (TextUtils.equals(status, "0")) {
                                isLoginExisting = false;
                            }
                            checkCaptcha(phone);
                        }
                    }

                    public void onFailed(Response2345 response) {
                        ClickThrottle.dismissLoading();
                        // Shows the server's message for a failed status check; a null failure
                        // response shows nothing.
                        if (response != null) {
                            showToast(response.msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks whether a captcha is needed for this phone. A 200 reply means yes and opens the dialog;
     * a 201 failure reply means no and sends the SMS code at once. Any other code stops the flow
     * with no message.
     */
    public void checkCaptcha(final String phone) {
        if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
            showToast(R.string.net_failed);
        } else {
            UserCenterRequest request = UserCenter2345Manager.getInstance().isEnableShowCaptcha(cookie, UserCenterConfig.MID, phone);
            if (request != null) {
                request.execute(new Response2345Callback() {
                    @Override
                    public void onResponse(Object result) {
                        onSuccess((Response2345) result);
                    }

                    @Override
                    public void onResultFailed(Object result) {
                        onFailed((Response2345) result);
                    }

                    public void onSuccess(Response2345 response) {
                        super.onResponse(response);
                        if (response != null) {
                            // The cookie is refreshed from both the success and failure replies,
                            // so the next request always uses the session from the latest reply.
                            cookie = response.Set_Cookie;
                            if (response.code == 200) {
                                captchaRequired = true;
                                showCaptchaDialog(phone);
                            }
                        }
                    }

                    public void onFailed(Response2345 response) {
                        super.onResultFailed(response);
                        if (response != null) {
                            cookie = response.Set_Cookie;
                            if (response.code == 201) {
                                captchaRequired = false;
                                sendVerifyCode(phone, null, null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the captcha dialog and wires its buttons. Confirm sends the code with whatever was
     * typed, and tapping the image loads a new captcha.
     */
    private void showCaptchaDialog(final String phone) {
        // Skips the dialog if the activity is already closing, since showing a dialog on a
        // finishing activity is not possible.
        if (context == null || isFinishing()) {
            return;
        }
        final CaptchaDialog captchaDialog = new CaptchaDialog(context,
                R.style.reg_theme_dialog);
        captchaDialog.show();
        refreshCaptcha(captchaDialog.getCaptchaImage());
        captchaDialog.getCancelButton().setOnClickListener(v -> {
            captchaDialog.dismiss();
            // Cancels any captcha image load still in progress by the same "getVerifyCode" tag
            // that refreshCaptcha sets.
            UserCenter2345Manager.getInstance().cancelRequest("getVerifyCode");
        });
        captchaDialog.getConfirmButton().setOnClickListener(v -> {
            String captcha = captchaDialog.getCaptchaEdit().getText().toString();
            sendVerifyCode(phone, captcha, captchaDialog);
        });

        captchaDialog.getCaptchaImage().setOnClickListener(v -> refreshCaptcha(captchaDialog.getCaptchaImage()));
    }

    /**
     * Loads a captcha image into the given view for the current cookie session, using the refresh
     * drawable as its placeholder.
     */
    private void refreshCaptcha(final ImageView view) {
        if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
            showToast(R.string.net_failed);
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().captcha(cookie, view,
                R.drawable.login_refresh_img_belongto_uc2345);
        // Tags the load so that the dialog's cancel button can abort it through cancelRequest.
        request.setRequestTag("getVerifyCode");
        request.execute(new ImageCallback());
    }

    /**
     * Requests the SMS code on the login or quick-register endpoint chosen by isLoginExisting. The
     * captcha and dialog are null when checkCaptcha found none was needed; the dialog then gets no
     * progress or error updates.
     */
    private void sendVerifyCode(final String phone, String captcha,
                                final CaptchaDialog captchaDialog) {
        // Stops before any network call when a captcha is required but the field is empty, leaving
        // the dialog open for input.
        if (captchaRequired && TextUtils.isEmpty(captcha)) {
            showToast(context.getString(R.string.user_center_caphcha_code_null_notice));
            return;
        }
        if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
            showToast(R.string.net_failed);
            return;
        }
        UserCenterRequest request = null;
        if (isLoginExisting) {
            request = UserCenter2345Manager.getInstance().phoneSendLoginCode(cookie, UserCenterConfig.MID,
                    phone, captcha, captchaRequired);
        } else {
            request = UserCenter2345Manager.getInstance().phoneSendRegCodeQuick(cookie, UserCenterConfig.MID,
                    phone, captcha, captchaRequired);

        }
        if (request != null) {
            request.execute(new Response2345Callback() {
                @Override
                public void onResponse(Object result) {
                    onSuccess((Response2345) result);
                }

                @Override
                public void onResultFailed(Object result) {
                    onFailed((Response2345) result);
                }

                @Override
                public void onBeforeRequest(Request request) {
                    super.onBeforeRequest(request);
                    // Shows the dialog's spinner during the request; onAfterRequest hides it
                    // again.
                    if (captchaDialog != null) {
                        captchaDialog.getProgressView().setVisibility(View.VISIBLE);
                    }
                }

                public void onSuccess(Response2345 response) {
                    super.onResponse(response);
                    if (response != null) {
                        // On 200 the captcha flag is cleared, the dialog closes and the 60-second
                        // countdown blocks re-sending. A non-200 success body does nothing.
                        if (response.code == 200) {
                            captchaRequired = false;
                            if (captchaDialog != null) {
                                captchaDialog.dismiss();
                            }
                            showToast(R.string.login_get_verifi_success);
                            startCountdown();
                        }
                    }
                }

                public void onFailed(Response2345 response) {
                    super.onResultFailed(response);
                    // After a failed send the old captcha is cleared and a new image loaded, since
                    // the user has to solve a fresh one to retry.
                    if (captchaDialog != null
                            && captchaDialog.isShowing()) {
                        captchaDialog.getCaptchaEdit().setText("");// 清空之前输入的验证码
                        refreshCaptcha(captchaDialog.getCaptchaImage());
                    }
                    // The dialog's error line appears for any failure except code 400 or a null
                    // response.
                    if (captchaDialog != null
                            && response != null && response.code != 400) {
                        captchaDialog.getErrorView().setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    super.onError(exception);
                    // IOException covers connection and timeout faults and gets the network
                    // message; any other exception gets the generic request message.
                    if (exception instanceof IOException) {
                        showToast(context.getString(R.string.network_exception));
                    } else {
                        showToast(context.getString(R.string.request_exception));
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

    /**
     * Cancels any running timer first so that two countdowns never update the link at once.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counts 60000 ms in 1000 ms steps. Each tick shows whole seconds left by integer
        // division, for example 45800 ms becomes "45s". onFinish re-enables the link and restores
        // its label.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setEnabled(false);
                String countdown = millisUntilFinished / 1000 + "s";
                getCodeView.setText(countdown);
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    /**
     * Final step: binds the phone, with the user-center cookie, to the third-party id on the app
     * server, then saves the returned login and closes the screen.
     */
    private void bindThirdPartyAccount(String cookie,String phoneNum){
        ServerApi.bindPhone(cookie, TYPE_BIND, thirdPartyId, phoneNum, new BaseJsonCallback<CommonResponse<LoginInfo>>() {
            @Override
            public void onSuccessResult(CommonResponse<LoginInfo> response) {
                if (response != null){
                    // Only login info that UserHelper accepts continues; otherwise the server
                    // message is shown and the screen stays open.
                    if (UserHelper.getInstance().isLoginInfoValid(response.getData())) {
                        // Records the phone, cookie and pass id as the current union account. The
                        // user it builds is attached to the login info before that info is saved.
                        UnionHelper.updateAccount(phoneNum,cookie,response.getData().getPassId());
                        SharedPrefs.put("alread_unionlogin",true);
                        response.getData().setUser(UnionHelper.currentUser);
                        UserHelper.getInstance().saveLoginInfo(response.getData());
                        // Posting this event also reaches dealLoginStatusEvent on this activity,
                        // which calls finish as well.
                        EventBusUtil.postEvent(new UpdateUserInfoEvent(UpdateUserInfoEvent.LOGIN));
                        TaskHelper.sendOneTaskInfo(BindAccountActivity.this, 1);
                        if (fromSource == 0){
                            WlbStatisticHelper.onEvent("xqrw_7");
                        } else if (fromSource == 1) {
                            WlbStatisticHelper.onEvent("xqrw_10");
                        } else if (fromSource == 2){
                            WlbStatisticHelper.onEvent("xqrw_15");
                        } else if (fromSource == 3){

                        }
                        finish();
                    } else {
                        showToast(response.getMsg());
                    }
                }
                // The loading state is dismissed on every outcome, including a null response and
                // server errors.
                ClickThrottle.dismissLoading();
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                ClickThrottle.dismissLoading();
            }
        });
    }

    /**
     * Closes the screen on any UpdateUserInfoEvent delivered on the main thread, including one
     * posted by another screen, whatever its type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealLoginStatusEvent(UpdateUserInfoEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and stops the timer so that no event or tick touches views after the
        // activity is destroyed.
        EventBusUtil.unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
