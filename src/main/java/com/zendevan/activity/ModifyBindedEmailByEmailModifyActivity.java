/*
 * Second step of changing the bound email: collects a new address and a code mailed to it, then
 * submits the change. onCreate reads the cookie and the "verify_code" and "from" extras produced
 * by the previous step. Two text watchers keep emailValid and codeValid in step with the inputs.
 * The send button needs only a valid address, while the bind button needs both. Sending calls
 * emailSendEditCode, and a 200 response starts a 60-second countdown; binding calls emailEdit and
 * reports success through LoginResultHelper.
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
import com.torvivik.util.ToastUtil;

/**
 * 更换绑定邮箱 / 输入新邮箱地址并发送验证码
 *
 * <p>流程：
 * <ol>
 *   <li>用户输入新邮箱地址，格式合法后"发送验证码"按钮可点击</li>
 *   <li>调用 emailSendEditCode，并带上上一页的 verify_code 和来源</li>
 *   <li>用户输入收到的验证码，调用 emailEdit 提交绑定</li>
 *   <li>修改成功后显示结果提示</li>
 * </ol>
 */
public class ModifyBindedEmailByEmailModifyActivity extends ImmersiveActivity
{
	/** 验证码倒计时总秒数 */
	private static final int COUNTDOWN_SECONDS = 60;

	private TitleBarView titleBar;
	private EditText verifyCodeInput;
	private EditText emailInput;
	/**
	 * True only when the email box is non-empty and EmailUtils.isEmail accepts its text.
	 */
	private boolean emailValid = false;
	/**
	 * True whenever the code box is non-empty. The length and format of the code are not checked.
	 */
	private boolean codeValid = false;
	private Button sendCodeButton;
	private Button bindButton;
	private Handler handler;
	private int countdown;
	/** 倒计时任务 */
	private Runnable countdownTask;
	/** 来源："email" */
	private String source;
	private TextView tipText;
	private ImageView clearCodeView;
	/**
	 * Session cookie read from PreferenceStore under "Cookie" and passed to emailSendEditCode and
	 * emailEdit.
	 */
	String cookie;
	/** 上一页校验通过的验证码，发送修改验证码时一并传递 */
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_email_belongto_uc2345);
		cookie = PreferenceStore.getString(this.getApplication(), "Cookie");
		verifyCode = getIntent().getStringExtra("verify_code");
		// Both extras come from the previous step. If the page is opened without them,
		// getStringExtra returns null, and that null is passed on to emailSendEditCode.
		source = getIntent().getStringExtra("from");
		handler = new Handler();
		// initViews must run first, because initImmersive attaches listeners to the views it
		// assigns.
		initViews();
		initImmersive();

		findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getPageBackgroundColor());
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
		// 邮箱输入框检测
		emailInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty box or text rejected by isEmail sets the flag to false. Both buttons
				// are then refreshed from it.
				if (!TextUtils.isEmpty(s) && EmailUtils.isEmail(s.toString()))
				{
					emailValid = true;
				}
				else
				{
					emailValid = false;
				}
				// 刷新发送验证码按钮
				updateSendButton();
				// 刷新绑定按钮
				updateBindButton();
			}
		});
		// 验证码输入框检测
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
				// Updated before updateBindButton runs below, so clearing the box through the
				// clear icon disables binding straight away.
				codeValid = (!TextUtils.isEmpty(editable));
				if (!TextUtils.isEmpty(editable) && editable.length() > 0)
				{
					clearCodeView.setVisibility(View.VISIBLE);
				}
				else
				{
					clearCodeView.setVisibility(View.GONE);
				}
				// 刷新绑定按钮状态
				updateBindButton();
			}
		});
		// 点击清空按钮，清空验证码输入框
		clearCodeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				verifyCodeInput.setText("");
			}
		});
		// 发送验证码到用户输入的邮箱
		sendCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The code is sent to the typed address, not the old one. verifyCode and source
				// from the previous page go with the request.
				UserCenterRequest request =
								UserCenter2345Manager.getInstance().emailSendEditCode(
												cookie,
												UserCenterConfig.MID,
												emailInput.getText().toString(),
												verifyCode,
												source);
				// A null request means nothing is sent and no countdown starts.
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
							ToastUtil.showLongToast("发送邮箱验证码（修改）成功");
							// The toast above appears for every onResponse. Only a 200 code starts
							// the countdown.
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
		// 点击“绑定”按钮，校验验证码发送绑定邮箱
		bindButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Both inputs are read when the button is tapped. The click is only possible after
				// updateBindButton has enabled the button, which needs a valid address and a
				// non-empty code.
				UserCenterRequest request =
								UserCenter2345Manager.getInstance().emailEdit(
												cookie,
												UserCenterConfig.MID,
												emailInput.getText().toString(),
												verifyCodeInput.getText().toString()
								);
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
							// Success goes to LoginResultHelper.handleResult with this activity,
							// the value 2 and the message. This callback does not call finish
							// itself.
							LoginResultHelper.handleResult(ModifyBindedEmailByEmailModifyActivity.this, 2, "修改邮箱成功");
						}
					});
				}
			}
		});
	}

	private void initViews()
	{
		// 邮箱输入框
		emailInput = (EditText) findViewById(R.id.etEmail);
		// 验证码输入框
		verifyCodeInput = (EditText) findViewById(R.id.etVerifyCode);
		// 提示信息
		tipText = (TextView) findViewById(R.id.txt_tip);
		// 发送验证码
		sendCodeButton = (Button) findViewById(R.id.btnPhoneSendBindCode);
		// 绑定邮箱
		bindButton = (Button) findViewById(R.id.btnBinding);
		// 验证码输入框有输入的话在最右边出现清空按钮，点击后清空输入框
		clearCodeView = (ImageView) findViewById(R.id.img_clear_code);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("绑定邮箱");
		titleBar.setBtnRightVisibility(View.GONE);
		// The help lines are joined with "\n" in code rather than loaded from a string resource.
		tipText.setText("我没有收到邮件:" +
						"\n" + "1.请检查邮箱地址是否正确" +
						"\n" + "2.检查你的邮件垃圾箱" +
						"\n" + "3.请在邮箱设置中将“usercenter.example”添加到白名单后再点击" +
						"\n" + "4.若仍未收到，请稍后点击重新发送");
	}

	private void updateBindButton()
	{
		// Both flags must hold. For example, a valid address with an empty code box leaves the
		// button disabled with the fixed drawable.
		if (codeValid && emailValid)
		{
			bindButton.setEnabled(true);
			bindButton.setBackgroundDrawable(createButtonDrawable(
							AppConfig.getInstance().getButtonStartColor(),
							AppConfig.getInstance().getButtonEndColor()));
		}
		else
		{
			bindButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
			bindButton.setEnabled(false);
		}
	}

	private void updateSendButton()
	{
		// Depends only on emailValid. A code can therefore be requested before any code is typed.
		if (emailValid)
		{
			sendCodeButton.setBackgroundDrawable(createButtonDrawable(
							AppConfig.getInstance().getButtonStartColor(),
							AppConfig.getInstance().getButtonEndColor()));
			sendCodeButton.setEnabled(true);
		}
		else
		{
			sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
			sendCodeButton.setEnabled(false);
		}
	}

	protected void onVerifyCodeSent()
	{
		// Cancels a tick still queued from an earlier send before the task is replaced, so two
		// countdowns never run together.
		if (handler != null) handler.removeCallbacks(countdownTask);
		countdownTask = new Runnable()
		{
			@Override
			public void run()
			{
				// Worked example: 60 is set, and one second later the first tick shows 59. After
				// sixty ticks the value reaches 0 and stopCountdown re-enables the button as
				// "重新发送".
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
		startCountdown();
	}

	private void startCountdown()
	{
		countdown = COUNTDOWN_SECONDS;
		// The first tick runs one second after posting, so the text below shows 60 directly.
		if (handler != null) handler.postDelayed(countdownTask, 1000L);
		if (sendCodeButton != null)
		{
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
			sendCodeButton.setText("60秒后重发");
		}
	}

	private void stopCountdown()
	{
		// Drops any pending tick, then always restores the enabled gradient button whether or not
		// a countdown was active.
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
	protected void onDestroy()
	{
		super.onDestroy();
		// This page stops the countdown only on destroy. Unlike the previous page, a running
		// countdown continues while the page is stopped.
		stopCountdown();
	}
}
