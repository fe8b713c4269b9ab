/*
 * Lets a signed-in user prove control of the currently bound mailbox before changing it. onCreate
 * reads the saved cookie and the "extra_email" extra, then builds the views and wires the
 * listeners. Sending a code calls emailSendVerifyCode; a response with code 200 starts a
 * per-second countdown that keeps the send button disabled, using the shared handler, countdown
 * and countdownTask fields. Next calls emailCheckVerifyCode with the typed code. On success it
 * opens ModifyBindedEmailByEmailModifyActivity, passing that code as "verify_code" and "email" as
 * "from".
 */
package com.zendevan.activity;

import android.content.Intent;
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
 * 更换绑定邮箱 / 邮箱验证码验证界面
 *
 * <p>流程：
 * <ol>
 *   <li>显示已绑定邮箱，点击发送验证码，发送成功后开始 60 秒倒计时</li>
 *   <li>输入验证码后调用 emailCheckVerifyCode 进行校验</li>
 *   <li>校验通过后携带 verify_code 跳转到新邮箱绑定页</li>
 * </ol>
 */
public class ModifyBindedEmailByEmailActivity extends ImmersiveActivity
{
	/** 验证码倒计时总秒数 */
	private static final int COUNTDOWN_SECONDS = 60;

	private TitleBarView titleBar;
	/** 当前绑定的邮箱地址 */
	private String email;
	/**
	 * Handler created in onCreate on the main thread. It schedules every countdown tick, and
	 * startCountdown and stopCountdown check it for null before use.
	 */
	private Handler handler;
	/**
	 * Seconds left before a resend is allowed. startCountdown sets it to COUNTDOWN_SECONDS and
	 * each tick lowers it by one.
	 */
	private int countdown;
	private TextView emailText;
	private EditText verifyCodeInput;
	private TextView tipText;
	private ImageView clearCodeView;
	private Button sendCodeButton;
	private Button nextButton;
	/** 倒计时任务 */
	private Runnable countdownTask;
	/**
	 * True while the code box holds any text. updateNextButton reads it to decide whether Next is
	 * enabled.
	 */
	private boolean hasInput = false;
	/**
	 * Session cookie read from PreferenceStore under "Cookie". It is the first argument of both
	 * user-center requests on this page.
	 */
	String cookie;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_binded_email_by_email_belongto_uc2345);
		cookie = PreferenceStore.getString(this.getApplication(), "Cookie");
		// The caller passes the bound address. initViews shows it masked through
		// EmailUtils.maskAccount, so it must be read before initViews runs.
		email = getIntent().getStringExtra("extra_email");
		handler = new Handler();
		// initViews must run first, because initImmersive attaches listeners to the views that
		// initViews looks up and assigns.
		initViews();
		initImmersive();

		findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getPageBackgroundColor());
		// 发送验证码按钮：渐变色背景
		sendCodeButton.setBackgroundDrawable(createButtonDrawable(
						AppConfig.getInstance().getButtonStartColor(),
						AppConfig.getInstance().getButtonEndColor()));
	}

	private void initImmersive()
	{
		// 绑定左上角返回按钮点击事件
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 监听用户是否有输入验证码，更新按钮状态
		verifyCodeInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// The flag is updated before updateNextButton reads it below, so the button state
				// follows each edit, including clearing the box.
				hasInput = (!TextUtils.isEmpty(editable));
				if (!TextUtils.isEmpty(editable) && editable.length() > 0)
				{
					clearCodeView.setVisibility(View.VISIBLE);
				}
				else
				{
					clearCodeView.setVisibility(View.GONE);
				}
				updateNextButton();
			}
		});
		// 点击清空按钮，清空验证码输入框
		clearCodeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				verifyCodeInput.setText("");
			}
		});
		// 发送验证码
		sendCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The manager may return null. In that case the click sends nothing and no
				// countdown starts.
				UserCenterRequest request =
								UserCenter2345Manager.getInstance().emailSendVerifyCode(
												cookie, UserCenterConfig.MID);
				if (request != null)
				{
					request.execute(new Response2345Callback()
					{
						@Override
						public void onResponse(Object response)
						{
							handleSuccess((Response2345) response);
						}

						@Override
						public void onResultFailed(Object response)
						{
							handleFailure((Response2345) response);
						}

						public void handleFailure(Response2345 response)
						{
							super.onResultFailed(response);
							if (!TextUtils.isEmpty(response.msg))
							{
								ToastUtil.showLongToast(response.msg);
							}
						}

						public void handleSuccess(Response2345 response)
						{
							super.onResponse(response);
							ToastUtil.showLongToast("发送邮箱验证码（验证）成功");
							// The success toast above appears for every onResponse, but only a 200
							// code starts the countdown. With any other code the button stays
							// enabled for another try.
							if (response.code == 200)
							{
								// 开启60s倒计时
								onVerifyCodeSent();
							}
						}
					});
				}
			}
		});
		// 设置点击“下一步”按钮的点击事件
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 防止短时间内重复点击
				if (ClickThrottle.isFastClick(300L)) return;
				UserCenterRequest request =
								UserCenter2345Manager.getInstance().emailCheckVerifyCode(
												cookie,
												UserCenterConfig.MID,
												verifyCodeInput.getText().toString());
				if (request != null)
				{
					request.execute(new Response2345Callback()
					{
						@Override
						public void onResponse(Object response)
						{
							handleSuccess((Response2345) response);
						}

						@Override
						public void onResultFailed(Object response)
						{
							handleFailure((Response2345) response);
						}

						public void handleFailure(Response2345 response)
						{
							super.onResultFailed(response);
							if (!TextUtils.isEmpty(response.msg))
							{
								ToastUtil.showLongToast(response.msg);
							}
						}

						public void handleSuccess(Response2345 response)
						{
							super.onResponse(response);
							ToastUtil.showLongToast("验证成功");
							Intent intent = new Intent(ModifyBindedEmailByEmailActivity.this, ModifyBindedEmailByEmailModifyActivity.class);
							// The checked code is forwarded as "verify_code". The next page sends
							// it again with emailSendEditCode when it requests a code for the new
							// address.
							intent.putExtra("verify_code", verifyCodeInput.getText().toString());
							intent.putExtra("from", "email");
							startActivity(intent);
						}
					});
				}
			}
		});
	}

	private void initViews()
	{
		// 验证码输入框（已绑定邮箱收到的验证码，校验成功后跳到邮箱的修改界面）
		verifyCodeInput = (EditText) findViewById(R.id.etVerifyCode);
		// 提示信息
		tipText = (TextView) findViewById(R.id.txt_tip);
		// 发送验证码到用户邮箱
		sendCodeButton = (Button) findViewById(R.id.btnSendVerifyCode);
		// 校验验证码，成功后跳到邮箱的修改界面
		nextButton = (Button) findViewById(R.id.btnNext);
		// 验证码输入框有输入的话在最右边出现清空按钮，点击后清空输入框
		clearCodeView = (ImageView) findViewById(R.id.img_clear_code);
		// 当前绑定邮箱地址
		emailText = (TextView) findViewById(R.id.tvEmail);
		emailText.setText("已绑定邮箱：" + EmailUtils.maskAccount(email));
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("邮箱验证");
		titleBar.setBtnRightVisibility(View.GONE);
		// The help text comes from a string resource parsed as HTML, so any markup in it is
		// rendered rather than shown as text.
		tipText.setText(Html.fromHtml(getString(R.string.help_phone_msg)));
	}

	/**
	 * 更新“下一步”按钮状态
	 */
	private void updateNextButton()
	{
		if (hasInput)
		{
			nextButton.setEnabled(true);
			nextButton.setBackgroundDrawable(createButtonDrawable(
							AppConfig.getInstance().getButtonStartColor(),
							AppConfig.getInstance().getButtonEndColor()));
		}
		else
		{
			nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
			nextButton.setEnabled(false);
		}
	}

	protected void onVerifyCodeSent()
	{
		// Cancels a tick still queued from an earlier send, using the old task before it is
		// replaced. This stops a previous countdown from running alongside the new one.
		if (handler != null) handler.removeCallbacks(countdownTask);
		countdownTask = new Runnable()
		{
			@Override
			public void run()
			{
				// Worked example: startCountdown sets 60, the first tick fires one second later
				// and shows 59. The sixtieth tick brings the value to 0, and stopCountdown
				// immediately replaces "0秒后重发" with "重新发送".
				countdown--;
				sendCodeButton.setText(countdown + "秒后重发");
				if (countdown > 0)
				{
					handler.postDelayed(this, 1000L);
				}
				else
				{
					stopCountdown();
				}
			}
		};
		// startCountdown posts countdownTask, so the new runnable must be assigned before this
		// call.
		startCountdown();
	}

	private void startCountdown()
	{
		countdown = COUNTDOWN_SECONDS;
		if (handler != null) handler.postDelayed(countdownTask, 1000L);
		if (sendCodeButton != null)
		{
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
			// Shows 60 at once, because the first tick only updates the text after a one-second
			// delay.
			sendCodeButton.setText("60秒后重发");
		}
	}

	private void stopCountdown()
	{
		// Removing the callbacks drops any pending tick. The button is then re-enabled with the
		// gradient whether or not a countdown was running.
		if (handler != null) handler.removeCallbacks(countdownTask);
		if (sendCodeButton != null)
		{
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText("重新发送");
			sendCodeButton.setBackgroundDrawable(createButtonDrawable(
							AppConfig.getInstance().getButtonStartColor(),
							AppConfig.getInstance().getButtonEndColor()));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Ends the countdown whenever the page is hidden. On return the button reads "重新发送" and is
		// enabled.
		stopCountdown();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Also runs on destroy, so no tick stays queued on the handler for a destroyed activity.
		stopCountdown();
	}
}
