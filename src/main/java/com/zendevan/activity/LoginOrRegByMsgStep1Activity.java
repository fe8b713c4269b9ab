/*
 * Runs the first step of logging in or registering by text message: the user types a phone number,
 * a status request to the user center says whether it is registered, and the activity then moves
 * to step two or shows a dialog. The launch extra "type" picks the title and the routing;
 * "requestCode" is forwarded so that a 2345 result from step two can be passed back. Typing
 * re-checks the number and gates the next button. The protocol sentence carries two tappable
 * links, each drawn with a pressed colour by a custom movement method.
 */
package com.zendevan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoadingRequestCallback;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.RegularPhone;
import com.torvivik.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册第一步页面
 */
public class LoginOrRegByMsgStep1Activity extends ImmersiveActivity implements View.OnClickListener {

    private EditText phoneInput;
    private Button nextButton;
    private ImageView clearAccountView;
    private TextView protocolText;
    private Dialog registeredDialog;
    private TitleBarView titleBar;

    /**
     * Starts as null. It is replaced by the cookie from each successful status reply and passed to
     * step two, so a second check sends the session from the first.
     */
    private String sessionId;
    /**
     * Launch mode read from the intent. It may be "login", "reg", "commonReg" or null, and it
     * decides both the title and where a status reply leads.
     */
    private String type;
    /**
     * Kept in step with the phone field by the text watcher. It is only read by updateNextButton.
     */
    private boolean isPhoneValid = false;
    /**
     * Defaults to 0 when the extra is absent. It is reused both as the request code for step two
     * and to match that step's result in onActivityResult.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_msg_belongto_uc2345);
        // The extras are read before initViews because initViews picks the title from type.
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            requestCode = getIntent().getIntExtra("requestCode", 0);
        }
        initViews();
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
    }

    /**
     * 检查号码状态，根据是否已注册进入下一步或弹出提示
     */
    private void checkPhoneStatus() {
        // The next button is gated by EmailUtils.isPhoneNumber, but this is a second, separate
        // check with RegularPhone.isMobile. Text can enable the button and still end here with the
        // toast and no request.
        final String phone = phoneInput.getText().toString().trim();
        if (!RegularPhone.isMobile(phone)) {
            ToastUtil.showShortToast(this.getResources().getString(R.string.login_please_enter_phone));
        } else {
            UserCenterRequest getPhoneRequest = UserCenter2345Manager.getInstance().getPhoneStatus(sessionId, UserCenterConfig.MID, phone);
            // When the manager returns no request object, nothing is sent and the user sees no
            // message.
            if (getPhoneRequest != null) {
                getPhoneRequest.execute(new LoadingRequestCallback(this, "") {

                    public void handleResultFailed(Response2345 responseBaseInfo) {
                        super.onResultFailed(responseBaseInfo);
                        if (responseBaseInfo != null) {
                            ToastUtil.showShortToast(responseBaseInfo.msg);
                        }
                    }

                    public void handleResponse(Response2345 responseBaseInfo) {
                        // Only code 200 is acted on. A status other than "1" or "0", or data that
                        // fails to parse (status stays ""), leaves the user on this page.
                        super.onResponse(responseBaseInfo);
                        if (responseBaseInfo != null && responseBaseInfo.code == 200) {
                            // The session is stored before routing so that startStep2 forwards the
                            // cookie from this reply.
                            LoginOrRegByMsgStep1Activity.this.sessionId = responseBaseInfo.Set_Cookie;
                            String status = "";
                            try {
                                JSONObject jsonObject = new JSONObject(responseBaseInfo.data);
                                status = jsonObject.optString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A registered number in "commonReg" mode gets the dialog, because
                            // that flow cannot register it again. Any other mode, including null,
                            // continues as a login.
                            if (TextUtils.equals(status, "1")) {// 已注册
                                if (TextUtils.equals("commonReg", LoginOrRegByMsgStep1Activity.this.type)) {
                                    showRegisteredDialog();
                                } else {
                                    startStep2(LoginOrRegByMsgStep1Activity.this.sessionId, phone, "login");
                                }
                            } else if (TextUtils.equals(status, "0")) { // 未注册
                                if (TextUtils.equals("commonReg", LoginOrRegByMsgStep1Activity.this.type)) {
                                    startStep2(LoginOrRegByMsgStep1Activity.this.sessionId, phone, "commonReg");
                                } else {
                                    startStep2(LoginOrRegByMsgStep1Activity.this.sessionId, phone, "reg");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    // The callback hands over plain Objects, so these overrides cast them to
                    // Response2345 and pass them to the typed handlers above.
                    @Override
                    public void onResponse(Object t) {
                        handleResponse((Response2345) t);
                    }

                    @Override
                    public void onResultFailed(Object t) {
                        handleResultFailed((Response2345) t);
                    }
                });
            }
        }
    }

    /**
     * 提示注册了的弹框
     */
    private void showRegisteredDialog() {
        // A new dialog is built on every call, and the field always points to the newest one for
        // the button handlers to dismiss.
        registeredDialog = new Dialog(this, R.style.reg_theme_dialog);
        View dataView = LayoutInflater.from(this).inflate(R.layout.dialog_phone_reged_belongto_uc2345, null);
        dataView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registeredDialog.dismiss();
            }
        });
        dataView.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registeredDialog.dismiss();
                // Both "login" and "find password" close this step before opening the other
                // screen, so going back does not return here.
                LoginOrRegByMsgStep1Activity.this.finish();
                Intent intent = new Intent(LoginOrRegByMsgStep1Activity.this, LoginByPhoneActivity.class);
                startActivity(intent);
            }
        });
        dataView.findViewById(R.id.tv_find_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registeredDialog.dismiss();
                LoginOrRegByMsgStep1Activity.this.finish();
                Intent intent = new Intent(LoginOrRegByMsgStep1Activity.this, PwdGetByLocalActivity.class);
                startActivity(intent);
            }
        });
        registeredDialog.setContentView(dataView);
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = registeredDialog.getWindow().getAttributes();
        // The dialog is sized to three quarters of the display width. For a 1080-pixel-wide
        // display, (int)(1080 * 0.75) = 810 pixels.
        p.width = (int) (d.getWidth() * 0.75);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        registeredDialog.getWindow().setAttributes(p);
        registeredDialog.show();
    }

    /**
     * 初始化所有view
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        nextButton = (Button) findViewById(R.id.btn_next);
        protocolText = (TextView) findViewById(R.id.txt_use_protocol);
        SpannableString spannableString = new SpannableString("点击按钮,代表您已阅读并同意《使用协议》《隐私声明》");
        // The offsets index the 26-character sentence: characters 14 to 19 are the first bracketed
        // title, the user agreement, and 20 to 25 are the second, the privacy statement. The ends
        // are exclusive, so the spans meet at 20 without overlapping. Changing the wording means
        // recounting both ranges.
        spannableString.setSpan(new ClickableLinkSpan(AppConfig.getInstance().getLinkTextColor(),
                AppConfig.getInstance().getLinkPressedTextColor(), AppConfig.getInstance().getBackgroundColor(), getString(R.string.user_agreement)), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableLinkSpan(AppConfig.getInstance().getLinkTextColor(),
                AppConfig.getInstance().getLinkPressedTextColor(), AppConfig.getInstance().getBackgroundColor(), getString(R.string.user_privacy_statement)), 20, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolText.setText(spannableString);
        // A custom movement method replaces the plain link handling so the spans can show a
        // pressed colour while touched.
        protocolText.setMovementMethod(new SpanTouchMovementMethod());
        clearAccountView = (ImageView) findViewById(R.id.iv_login_msg_clear_account);
        clearAccountView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows whenever the field has any text. It is hidden again when
                // the field is emptied, by typing or by the clear button.
                if (!TextUtils.isEmpty(s)) {
                    clearAccountView.setVisibility(View.VISIBLE);
                } else {
                    clearAccountView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled only while EmailUtils.isPhoneNumber accepts the current
                // text. Every edit re-evaluates it.
                if (!TextUtils.isEmpty(s) && s.length() > 0 && EmailUtils.isPhoneNumber(s.toString())) {
                    isPhoneValid = true;
                } else {
                    isPhoneValid = false;
                }
                updateNextButton();
            }
        });

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        if (TextUtils.equals(type, "login")) {
            titleBar.setTitle(getString(R.string.user_center_login_msg));
        } else if (TextUtils.equals(type, "reg") || TextUtils.equals(type, "commonReg")) {
            titleBar.setTitle(getString(R.string.register));
        }
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Enabled uses a drawable made from the configured button colours; disabled uses the fixed
     * grey resource.
     */
    private void updateNextButton() {
        if (isPhoneValid) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonColor(), AppConfig.getInstance().getButtonPressedColor()));
        } else {
            nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // A click that the throttle flags as fast (called with 300L) is dropped before any branch
        // runs. This keeps a double tap on next from sending two status requests.
        if (ClickThrottle.isFastClick(300L)) return;
        int id = v.getId();
        if (id == R.id.iv_login_msg_clear_account) {
            // Clearing the text fires the watcher, which also marks the number invalid and
            // disables next.
            phoneInput.setText("");
            clearAccountView.setVisibility(View.GONE);
        } else if (id == R.id.btn_next) {
            checkPhoneStatus();
        } else if (id == R.id.title_btn_left) {
            finish();
        }
    }

    /**
     * 进入下一步
     */
    private void startStep2(String sessionId, String phone, String type) {
        Intent intent = new Intent(LoginOrRegByMsgStep1Activity.this, LoginOrRegByMsgStep2Activity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("mSessionId", sessionId);
        intent.putExtra("fromType", type);
        intent.putExtra("requestCode", requestCode);
        // The result from step two comes back to onActivityResult with this same code.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Each span stores its own colours and the title it opens. The pressed flag is set from
     * outside by SpanTouchMovementMethod and read when the text is redrawn.
     */
    public class ClickableLinkSpan extends ClickableSpan {
        private boolean pressed;
        private int normalTextColor;
        private int pressedTextColor;
        private int pressedBgColor;
        private String title;

        public ClickableLinkSpan(int normalTextColor,
                                 int pressedTextColor, int pressedBgColor, String title) {
            this.pressedBgColor = pressedBgColor;
            this.normalTextColor = normalTextColor;
            this.pressedTextColor = pressedTextColor;
            this.title = title;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(pressed ? pressedTextColor : normalTextColor);
            final int defaultBackground = AppConfig.getInstance().getBackgroundColor();
            // When not pressed, the background returns to the configured page colour rather than
            // staying transparent.
            ds.bgColor = pressed ? pressedBgColor : defaultBackground;
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // A span with an empty title opens nothing.
            if (!TextUtils.isEmpty(title)) {
                Intent intent = new Intent(LoginOrRegByMsgStep1Activity.this, PrivacyStatementActivity.class);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    }

    private class SpanTouchMovementMethod extends LinkMovementMethod {

        /**
         * The span that got ACTION_DOWN, kept so later events in the same gesture can release it.
         */
        private ClickableLinkSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable spannable, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressedSpan = findSpanAt(widget, spannable, event);
                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    // Selecting the span's range makes the TextView redraw it with the pressed
                    // colours.
                    Selection.setSelection(spannable,
                            spannable.getSpanStart(pressedSpan),
                            spannable.getSpanEnd(pressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ClickableLinkSpan touchedSpan = findSpanAt(widget, spannable, event);
                // Dragging off the span releases it and drops the selection. A later ACTION_UP
                // then finds no pressed span, so no click fires.
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                // Any other action, such as up or cancel, lands here. The base method is only
                // called while a span is still pressed, and on ACTION_UP it runs that span's
                // onClick.
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    super.onTouchEvent(widget, spannable, event);
                }
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Every event is consumed, whether or not a link was touched.
            return true;
        }

        private ClickableLinkSpan findSpanAt(TextView widget,
                                             Spannable spannable, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are converted to text coordinates by removing the padding and
            // adding the scroll. For example, x = 120 with left padding 20 and scrollX 0 gives
            // 100, which the layout maps to a line and a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableLinkSpan[] links = spannable.getSpans(offset, offset,
                    ClickableLinkSpan.class);
            // Only the first span at the offset is used. Outside a link the array is empty and
            // null is returned.
            ClickableLinkSpan touchedSpan = links.length > 0 ? links[0] : null;
            return touchedSpan;
        }
    }

    /**
     * 下一步返回 2345 时，把结果返回给上一个页面并关闭
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.t("jys").d("1:" + requestCode + ":::" + resultCode);
        // The result is only passed on when both this activity's request code and the 2345 result
        // match. Closing here lets 2345 reach whoever started this step.
        if (this.requestCode == requestCode && resultCode == 2345) {
            Logger.t("jys").d(requestCode + ":::" + resultCode);
            setResult(2345);
            finish();
        }
    }
}
