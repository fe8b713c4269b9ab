/*
 * Screen that binds an email address to the account identified by the stored cookie. The user
 * enters an address, requests a code by email, then submits the address and the code. Text
 * watchers keep two flags, emailValid and codeValid, and those flags decide whether the send and
 * bind buttons are enabled. A successful send starts a 60-second countdown on the main-thread
 * Handler that locks the send button. A successful bind goes to LoginResultHelper with type 2.
 */
package com.zendevan.activity;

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
import com.zendevan.EmailUtils;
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
import com.zendevan.library1.util.RegularPhone;
import com.torvivik.util.ToastUtil;

/**
 * 绑定邮箱
 * 
 */
public class BindEmailActivity extends ImmersiveActivity {
  /** 邮箱 */
  private EditText emailInput;
  /** 重发按钮 */
  private Button sendCodeButton;
  /** 绑定按钮 */
  private Button bindButton;
  /** 验证码 */
  private EditText verifyCodeInput;
  private TitleBarView titleBar;
  private ImageView clearCodeButton;
  private boolean emailValid = false;
  private boolean codeValid = false;
  private static final int countdownSeconds = 60;
  private Handler handler;
  private int countdown;
  private Runnable countdownRunnable;
  private TextView tipText;
	/**
	 * Read once in onCreate, and both requests send this value, so a cookie change after the
	 * screen opens is not seen.
	 */
	String cookie ;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bind_email_belongto_uc2345);
     cookie = PreferenceStore.getString(getApplication(), "Cookie");
    // The Handler is created on the main thread, so countdown ticks run there and may update the
    // button directly.
    handler = new Handler();
    bindViews();
    initListeners();
    findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getContentBackgroundColor());
  }

  private void initListeners() {
    titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    emailInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit re-evaluates both buttons. A valid address also cancels any running countdown
        // through updateSendCodeButton, so a new code can be requested at once.
        if (TextUtils.isEmpty(s) || !EmailUtils.isEmail(s.toString())) {
          emailValid = false;
        } else {
          emailValid = true;
        }
        updateSendCodeButton();
        updateBindButton();
      }
    });
    verifyCodeInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any non-empty code counts as valid; its length and format are left to the server.
        codeValid = !TextUtils.isEmpty(s);
        if (!TextUtils.isEmpty(s) && s.length() > 0) {
          clearCodeButton.setVisibility(View.VISIBLE);
        } else {
          clearCodeButton.setVisibility(View.GONE);
        }
        updateBindButton();
      }
    });
    clearCodeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        verifyCodeInput.setText("");
      }
    });
    sendCodeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The request may be null, in which case the tap does nothing and no callback runs.
        UserCenterRequest request = UserCenter2345Manager.getInstance().emailSendBindCode(cookie, UserCenterConfig.MID, emailInput.getText().toString());
        if (request != null) {
          request.execute(new Response2345Callback<Response2345>() {

            @Override
            public void onResponse(Response2345 response) {
              handleResponse(response);
            }

            @Override
            public void onResultFailed(Response2345 response) {
              handleResultFailed(response);
            }

            @Override
            public void onError(Exception e) {
              super.onError(e);
            }
            public void handleResultFailed(Response2345 response) {
              super.onResultFailed(response);
              // A failed send shows a toast only when the server sent a message.
              if (!TextUtils.isEmpty(response.msg)) {
                ToastUtil.showLongToast(response.msg);
              }
            }
            // The success toast appears on every onResponse, but the countdown starts only when
            // the code is 200. Comparing the Integer with an int literal unboxes it, so this is a
            // value comparison.
            public void handleResponse(Response2345 response) {
              super.onResponse(response);
              ToastUtil.showLongToast("发送邮箱验证码（绑定）成功");
              Integer code = new Integer(response.code);
              if (code == 200) {
                startCountdown();
              }
            }
          });
        }
      }
    });
    bindButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
    	  UserCenterRequest request = UserCenter2345Manager.getInstance().emailBind(cookie, UserCenterConfig.MID,emailInput.getText().toString(),verifyCodeInput.getText().toString());
    	    if (request != null) {
    	      request.execute(new Response2345Callback<Response2345>() {

    	        @Override
    	        public void onResponse(Response2345 response) {
    	          handleResponse(response);
    	        }

    	        @Override
    	        public void onResultFailed(Response2345 response) {
    	          handleResultFailed(response);
    	        }

    	        @Override
    	        public void onError(Exception e) {
    	          super.onError(e);
    	        }
    	        // A failed bind shows the server message. The fields and cookie stay as they are,
    	        // so the user can try again.
    	        public void handleResultFailed(Response2345 response) {
    	          super.onResultFailed(response);
    	          ToastUtil.showLongToast(response.msg);
    	        }
    	        // Hands off with result type 2 and the success text; what happens to this screen
    	        // next is decided by LoginResultHelper.
    	        public void handleResponse(Response2345 response) {
    	          super.onResponse(response);
    	          LoginResultHelper.handleResult(BindEmailActivity.this, 2, "绑定邮箱成功");
    	        }
    	      });
    	    }
      }
    });
  }

  private void bindViews() {
    emailInput = (EditText) findViewById(R.id.etEmail);
    verifyCodeInput = (EditText) findViewById(R.id.etVerifyCode);
    tipText = (TextView) findViewById(R.id.txt_tip);
    sendCodeButton = (Button) findViewById(R.id.btnPhoneSendBindCode);
    bindButton = (Button) findViewById(R.id.btnBinding);
    clearCodeButton = (ImageView) findViewById(R.id.img_clear_code);
    titleBar = (TitleBarView) findViewById(R.id.title_bar);
    titleBar.setTitle("绑定邮箱");
    titleBar.setBtnRightVisibility(View.GONE);
    tipText.setText("我没有收到邮件:\n1.请检查邮箱地址是否正确\n2.检查你的邮件垃圾箱\n3.请在邮箱设置中将“accounts.example”添加到白名单后再点击\n4.若仍未收到，请稍后点击重新发送");
  }

  /**
   * Both flags must be true. The enabled button uses the configured colors, while the disabled one
   * uses a fixed drawable.
   */
  private void updateBindButton() {
    if (codeValid && emailValid) {
      bindButton.setEnabled(true);
      bindButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonColor(), AppConfig.getInstance().getButtonPressedColor()));
    } else {
      bindButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
      bindButton.setEnabled(false);
    }
  }

  /**
   * Turning valid stops any countdown and resets the label, so a valid address typed mid-countdown
   * re-enables sending at once. An invalid address only disables the button and leaves the
   * countdown alone.
   */
  private void updateSendCodeButton() {
    if (emailValid) {
      sendCodeButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonColor(), AppConfig.getInstance().getButtonPressedColor()));
      stopCountdown();
      sendCodeButton.setEnabled(true);
      sendCodeButton.setText("获取验证码");
    } else {
      sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
      sendCodeButton.setEnabled(false);
    }
  }

  private void updatePhoneState(String phoneNumber, String areaType) {
    if (!RegularPhone.isMobile(phoneNumber)) {
      String error = getResources().getString(R.string.login_please_enter_phone);
      sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
    } else {
      sendCodeButton.setBackgroundResource(R.color.bt_code_enable);
    }
  }

  /**
   * Any earlier runnable is removed before a new one is created, so two countdowns never tick
   * together.
   */
  protected void startCountdown() {

    if (handler != null) handler.removeCallbacks(countdownRunnable);
    countdownRunnable = new Runnable() {
      @Override
      public void run() {
        // Trace: countdown starts at 60 and the label already shows 60. After one second this run
        // shows 59, and so on. The run that reaches 0 calls stopCountdown, which replaces the text
        // with the resend label and enables the button.
        countdown--;
        sendCodeButton.setText(countdown + "秒后重发");
        if (countdown > 0) {
          handler.postDelayed(this, 1000);
        } else {
          stopCountdown();
        }
      }
    };
    startCountdownTimer();
  }

  /**
   * Resets the count to countdownSeconds and schedules the first tick one second out. The button
   * is disabled and shows 60, the number the first tick counts down from.
   */
  private void startCountdownTimer() {
    countdown = countdownSeconds;
    if (handler != null) handler.postDelayed(countdownRunnable, 1000);
    if (sendCodeButton != null) {
      sendCodeButton.setEnabled(false);
      sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
      sendCodeButton.setText("60秒后重发");
    }
  }

  /**
   * Cancels any pending tick and restores the send button to enabled with the configured colors,
   * whether or not a countdown was running.
   */
  private void stopCountdown() {
    if (handler != null) handler.removeCallbacks(countdownRunnable);
    if (sendCodeButton != null) {
      sendCodeButton.setEnabled(true);
      sendCodeButton.setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonColor(), AppConfig.getInstance().getButtonPressedColor()));
      sendCodeButton.setText("重新发送");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removing the pending runnable here ensures no tick runs after the screen is destroyed.
    stopCountdown();
  }
}
