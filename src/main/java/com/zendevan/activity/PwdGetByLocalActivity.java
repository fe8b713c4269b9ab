/*
 * Runs the first step of password recovery. The user enters an account and an image captcha;
 * loading the captcha stores the string it returns as the cookie, which findPwdType then sends.
 * The lookup result is kept in phoneEmailData and chooses between three panels: a phone/email
 * choice when both are bound, a direct jump when only one is, or a hotline message when neither
 * is. openFindChannel launches PwdGetByPhone or PwdGetByEmail with the bound address and the
 * cookie.
 */
package com.zendevan.activity;

import okhttp3.Request;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.PhoneEmailData;
import com.zendevan.library1.network.callback.CheckPwdInputTypeCallback;
import com.zendevan.library1.network.callback.ImageCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;

import java.io.IOException;

/**
 * 找回密码类型选择界面
 */
public class PwdGetByLocalActivity extends ImmersiveActivity implements View.OnClickListener {

    private EditText accountInput;
    private EditText verifyCodeInput;
    private ImageView captchaImage;
    private ImageView clearAccountButton;
    private RelativeLayout phoneChoiceLayout;
    private RelativeLayout emailChoiceLayout;
    private Button nextButton;
    /**
     * Last lookup result; openFindChannel dereferences it, so a lookup must have succeeded before
     * any channel opens.
     */
    private PhoneEmailData phoneEmailData;
    private TextView emailChoiceText;
    private TextView phoneChoiceText;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private TextView notFoundTip;
    /**
     * Set by the two text watchers; updateNextButton enables the next button only when both are
     * true.
     */
    private boolean accountFilled = false;
    private boolean codeFilled = false;
    /**
     * Replaced on every captcha refresh with the string returned by the captcha request.
     */
    private String cookie;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pwd_by_local_belongto_uc2345);
        initImmersive();
        //初始化界面UI颜色
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getMainColor());
        // Loading the captcha on create gives a cookie before the first lookup can be sent.
        refreshCaptcha();
    }

    /**
     * 请求服务器
     */
    private void requestPwdType() {
        String account = accountInput.getText().toString();
        String code = verifyCodeInput.getText().toString();
        // A null request means nothing is sent and no loading dialog appears.
        UserCenterRequest request = UserCenter2345Manager.getInstance().findPwdType(cookie, account, code);
        if (request != null) {
            request.execute(new CheckPwdInputTypeCallback() {
                @Override
                public void onBeforeRequest(Request request) {
                    super.onBeforeRequest(request);
                    // Shown before sending and dismissed in onAfterRequest.
                    ClickThrottle.showLoading(PwdGetByLocalActivity.this, "正在请求服务器...");
                }

                @Override
                public void onResponse(PhoneEmailData result) {
                    super.onResponse(result);
                    phoneEmailData = result;
                    String email = result.getEmail();
                    String phone = result.getPhone();
                    // Four cases by which of email and phone are non-empty; only the first and
                    // last stay on this screen.
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
                        firstLayout.setVisibility(View.GONE);
                        secondLayout.setVisibility(View.VISIBLE);
                        try {
                            // Email masking keeps three characters plus the part from the last
                            // '@'; phone masking keeps indices 0–2 and 7 onward, e.g.
                            // "13812345678" gives "138****5678". A phone shorter than seven
                            // characters or a bad email throws, is caught, and leaves the
                            // remaining labels unset.
                            int idx = email.lastIndexOf("@");
                            String resultEmail = email.substring(0, 3) + "******" + email.substring(idx, email.length());
                            emailChoiceText.setText("邮箱 " + resultEmail);
                            String resultPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                            phoneChoiceText.setText("手机 " + resultPhone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
                        // 邮箱
                        openFindChannel(1);
                    } else if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
                        // 短信
                        openFindChannel(0);
                    } else {
                        firstLayout.setVisibility(View.GONE);
                        secondLayout.setVisibility(View.GONE);
                        thirdLayout.setVisibility(View.VISIBLE);
                        SpannableString ss = new SpannableString("您的账号没有绑定过手机或者邮箱，请致电客服：400-555-0100");
                        //客服电话的起始位置
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL only opens the dialer with the number filled in; it
                                // places no call.
                                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                Uri data = Uri.parse("tel:4005550100");
                                phoneIntent.setData(data);
                                startActivity(phoneIntent);
                            }

                            //调整文本格式
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.use_protocol));
                                ds.setUnderlineText(false);
                            }
                        }, 22, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        notFoundTip.setText(ss);
                        //这句必须要有，否则点击事件不生效
                        notFoundTip.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }

                @Override
                public void onResultFailed(PhoneEmailData result) {
                    super.onResultFailed(result);
                    // A fresh captcha, and with it a new cookie, is loaded so the user can retry.
                    refreshCaptcha();
                    ToastUtil.showShortToast(result.msg);
                }

                @Override
                public void onError(Exception exception) {
                    super.onError(exception);
                    // IOException is reported as a network problem; any other exception gets the
                    // generic request message.
                    if (exception instanceof IOException) {
                        ToastUtil.showShortToast(getResources().getText(R.string.network_exception).toString());
                    } else {
                        ToastUtil.showShortToast(getResources().getText(R.string.request_exception).toString());
                    }
                }

                @Override
                public void onAfterRequest() {
                    super.onAfterRequest();
                    ClickThrottle.dismissLoading();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while ClickThrottle.isFastClick(300) reports true.
        if (ClickThrottle.isFastClick(300)) {
            return;
        }
        int i = v.getId();
        // The watcher also hides this icon and clears accountFilled when the text becomes empty.
        if (i == R.id.iv_findpwd_clear_account) {
            accountInput.setText("");
            clearAccountButton.setVisibility(View.GONE);
        } else if (i == R.id.btn_next) {
            requestPwdType();
        } else if (i == R.id.iv_image_verify_code) {
            refreshCaptcha();
        } else if (i == R.id.layout_choice_phone) {// 短信
            openFindChannel(0);
        } else if (i == R.id.layout_choice_email) {// 邮箱
            openFindChannel(1);
        } else if (i == R.id.title_btn_left) {
            finish();
        }
    }

    private void initImmersive() {
        accountInput = (EditText) findViewById(R.id.et_username);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        captchaImage = (ImageView) findViewById(R.id.iv_image_verify_code);
        clearAccountButton = (ImageView) findViewById(R.id.iv_findpwd_clear_account);
        clearAccountButton.setOnClickListener(this);
        phoneChoiceLayout = (RelativeLayout) findViewById(R.id.layout_choice_phone);
        emailChoiceLayout = (RelativeLayout) findViewById(R.id.layout_choice_email);
        phoneChoiceLayout.setOnClickListener(this);
        emailChoiceLayout.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        phoneChoiceText = (TextView) findViewById(R.id.tv_choice_phone);
        emailChoiceText = (TextView) findViewById(R.id.tv_choice_email);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("找回密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(this);
        firstLayout = (LinearLayout) findViewById(R.id.layout_first);
        secondLayout = (LinearLayout) findViewById(R.id.layout_second);
        thirdLayout = (LinearLayout) findViewById(R.id.layout_third);
        // Only the input panel shows until a lookup returns.
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        notFoundTip = (TextView) findViewById(R.id.tv_found_nothing_tip);

        captchaImage.setOnClickListener(this);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the account field has text.
                if (!TextUtils.isEmpty(s)) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                accountFilled = !TextUtils.isEmpty(s);
                updateNextButton();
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
                codeFilled = !TextUtils.isEmpty(s);
                updateNextButton();
            }
        });
    }

    /**
     * 更新下一步按钮样式
     */
    private void updateNextButton() {
        // Both fields must be non-empty; the enabled state gets the configured gradient.
        if (codeFilled && accountFilled) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonStartColor(),
                    AppConfig.getInstance().getButtonEndColor()));
        } else {
            nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            nextButton.setEnabled(false);
        }
    }

    /**
     * 跳转到密码找回界面
     *
     * @param channel 找回方式：0 手机，1 邮箱
     */
    private void openFindChannel(int channel) {
        Intent intent = new Intent();
        // Both channels forward the bound address and the cookie.
        switch (channel) {
            case 0:
                intent.setClass(PwdGetByLocalActivity.this, PwdGetByPhone.class);
                intent.putExtra("phone", phoneEmailData.getPhone());
                intent.putExtra("Cookie", cookie);
                break;
            case 1:
                intent.setClass(PwdGetByLocalActivity.this, PwdGetByEmail.class);
                intent.putExtra("email", phoneEmailData.getEmail());
                intent.putExtra("Cookie", cookie);
                break;
            default:
        }
        // This screen is not finished, so pressing back on the next screen returns here.
        startActivity(intent);
    }

    /**
     * 刷新图片验证码
     */
    private void refreshCaptcha() {
        // The string passed to onResponse becomes the cookie and replaces the previous one.
        UserCenter2345Manager.getInstance().captcha("", captchaImage, R.drawable.login_refresh_img_belongto_uc2345)
                .execute(new ImageCallback() {
                    @Override
                    public void onResponse(String s) {
                        super.onResponse(s);
                        cookie = s;
                    }
                });
    }
}
