/*
 * Runs a sign-in screen where a user enters an account name or email and a password, with an image
 * captcha that appears once the server asks for it. Text watchers on the two inputs keep
 * hasAccount and hasPassword current, and updateLoginButton enables the login button only when
 * both are true. A click on it runs login2, which validates the input and sends the login request.
 * A failure stores the server's Set_Cookie and, on code 304, reveals the captcha zone, so later
 * logins and captcha fetches send that cookie. Third-party login goes through RequestHub, which
 * also receives results in onActivityResult and is released in onDestroy.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoadingRequestCallback;
import com.zendevan.LoginResultHelper;
import com.zendevan.NetworkChecker;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.RequestHub;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.ImageCallback;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.torvivik.util.ToastUtil;

public class LoginByUserOrEmailActivity extends ImmersiveActivity
		implements View.OnClickListener {
	
	private Button loginButton;
	private Button thirdLoginButton;
	private Button forgetPasswordButton;
	private ImageView clearAccountIcon;
	private ImageView clearPasswordIcon;
	private EditText accountInput;
	private EditText passwordInput;
	private EditText verifyCodeInput;
	private ImageView verifyCodeImage;
	private LinearLayout verifyCodeZone;
	private TextView errorRemindText;
	/**
	 * Read from the launching intent's "requestCode" extra, 0 when the extra is absent.
	 */
	private int requestCode;
	/**
	 * Becomes true after the first failed login with code 304 and is passed to every later login
	 * call; nothing in this activity sets it back to false.
	 */
	private boolean needVerifyCode = false;
	/**
	 * This field and hasPassword mirror whether each input is non-empty; updateLoginButton reads
	 * both.
	 */
	private boolean hasAccount = false;
	private boolean hasPassword = false;
	/**
	 * Null until a login fails, then takes that response's Set_Cookie once and keeps it for later
	 * login and captcha requests.
	 */
	private String cookie;
	/**
	 * Trimmed snapshots taken in login2; the success callback reads account again to choose the
	 * preference key it is saved under.
	 */
	private String account;
	private String password;
	private String verifyCode;
	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_login_username_email_belongto_uc2345);
		// initViews must run before applyThemeStyles, which styles the thirdLoginButton and
		// forgetPasswordButton fields that initViews assigns.
		this.initViews();
		applyThemeStyles();
		if (getIntent() != null) {
			this.requestCode = getIntent().getIntExtra("requestCode", 0);
		}
		// Prefills the name saved by a non-phone login; setText fires the account watcher, so
		// hasAccount is updated as well.
		String savedUserName = PreferenceStore.getString(this.getApplication(),
				"usercenter_name");
		if(!TextUtils.isEmpty(savedUserName)){
			this.accountInput.setText(savedUserName);
		}
	}

	protected void initViews() {
		this.verifyCodeZone = (LinearLayout) this
				.findViewById(R.id.ll_login_verify_code_zone);
		this.accountInput =  this
				.findViewById(R.id.et_login_account);
		this.passwordInput = this
				.findViewById(R.id.et_login_password);
		this.verifyCodeInput = (EditText) this
				.findViewById(R.id.et_login_verify_code);
		this.loginButton = this.findViewById(R.id.bt_login);
		this.thirdLoginButton = this
				.findViewById(R.id.btn_login_third);
		this.forgetPasswordButton = (Button) this
				.findViewById(R.id.btn_login_forget_password);
		this.clearAccountIcon = (ImageView) this
				.findViewById(R.id.iv_login_clear_account);
		this.clearPasswordIcon = (ImageView) this
				.findViewById(R.id.iv_login_clear_password);
		this.verifyCodeImage = (ImageView) this
				.findViewById(R.id.iv_image_verify_code);
		this.errorRemindText = (TextView) this
				.findViewById(R.id.tv_login_remind_error);
		this.titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("其他方式登录");
		titleBar.setBtnRightText("注册");
		titleBar.getBtnRight().setOnClickListener(this);
		titleBar.getBtnLeft().setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		this.thirdLoginButton.setOnClickListener(this);
		this.forgetPasswordButton.setOnClickListener(this);
		this.clearAccountIcon.setOnClickListener(this);
		this.clearPasswordIcon.setOnClickListener(this);
		this.verifyCodeImage.setOnClickListener(this);

		// afterTextChanged runs on every edit, including the clear icon's setText(""), so the
		// login button state is recomputed each time.
		this.accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (!TextUtils.isEmpty(text)) {
					clearAccountIcon.setVisibility(View.VISIBLE);
				} else {
					clearAccountIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
					hasAccount = true;
				} else {
					hasAccount = false;
				}
				updateLoginButton();
			}
		});

		// On losing focus the clear icon hides; on gaining focus it shows only if the field
		// already has text.
		this.accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					clearAccountIcon.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(accountInput.getText())) {
						clearAccountIcon.setVisibility(View.GONE);
					} else {
						clearAccountIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					clearPasswordIcon.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(passwordInput.getText())) {
						clearPasswordIcon.setVisibility(View.GONE);
					} else {
						clearPasswordIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		this.passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (!TextUtils.isEmpty(text)) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
					hasPassword = true;
				} else {
					hasPassword = false;
				}
				updateLoginButton();
			}
		});
	}

	/**
	 * For example, account "bob" with an empty password leaves the button disabled with the fixed
	 * grey drawable; once both are filled it gets a pressed/normal drawable built from AppConfig
	 * colors.
	 */
	private void updateLoginButton() {
		if (hasAccount && hasPassword) {
			loginButton.setEnabled(true);
			loginButton.setBackgroundDrawable(
					createButtonDrawable(
							AppConfig.getInstance().getButtonNormalColor(), AppConfig.getInstance().getButtonPressedColor()
					)
			);
		} else {
			loginButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
			loginButton.setEnabled(false);
		}
	}

	/**
	 * Disabled features are made INVISIBLE rather than GONE, so the layout keeps their space.
	 */
	private void applyThemeStyles() {
		this.findViewById(R.id.ll_content).setBackgroundColor(
				AppConfig.getInstance().getBackgroundColor());
		if (!AppConfig.getInstance().isRegisterEnabled()) {
			this.findViewById(R.id.title_btn_rihgt).setVisibility(View.INVISIBLE);
		}

		if (!AppConfig.getInstance().isThirdLoginEnabled()) {
			this.findViewById(R.id.btn_login_third).setVisibility(View.INVISIBLE);
		} else {
			// Of the four colors, only the second differs from the normal text color: it is the
			// pressed color.
			this.thirdLoginButton
					.setTextColor(createColorStateList(
							AppConfig.getInstance().getTextNormalColor(),
							AppConfig.getInstance().getTextPressedColor(),
							AppConfig.getInstance().getTextNormalColor(),
							AppConfig.getInstance().getTextNormalColor()));
		}
		if (!AppConfig.getInstance().isForgetPasswordEnabled()) {
			this.findViewById(R.id.btn_login_forget_password).setVisibility(View.INVISIBLE);
		} else {
			this.forgetPasswordButton.setTextColor(createColorStateList(
					AppConfig.getInstance().getTextNormalColor(),
					AppConfig.getInstance().getTextPressedColor(), AppConfig.getInstance().getTextNormalColor(),
					AppConfig.getInstance().getTextNormalColor()));
		}
	}

	@Override
	public void onClick(View view) {
		// When ClickThrottle.isFastClick(300L) is true the click is ignored, for every button
		// handled below.
		if (ClickThrottle.isFastClick(300L)) {
			return;
		}
		int id = view.getId();
		if (id == R.id.iv_login_clear_account) {
			// Clearing through setText drives the text watcher, so the login button is disabled as
			// well.
			this.accountInput.setText("");
			this.clearAccountIcon.setVisibility(View.GONE);
		} else if (id == R.id.iv_login_clear_password) {
			this.passwordInput.setText("");
			this.clearPasswordIcon.setVisibility(View.GONE);
		} else if (id == R.id.bt_login) {
			this.login2();
		} else if (id == R.id.btn_login_third) {
			this.loginWithThirdParty();
		} else if (id == R.id.btn_login_forget_password) {
			startActivity(new Intent(this, PwdGetByLocalActivity.class));
		} else if (id == R.id.iv_image_verify_code) {
			this.refreshVerifyCode();
		} else if (id == R.id.title_btn_rihgt) {
			openRegister();
		} else if (id == R.id.title_btn_left) {
			this.finish();
		}
	}

	//open register UI
	private void openRegister() {
		// Opens the message-based flow with type "reg" so it acts as registration.
		Intent intent = new Intent(this,
				LoginOrRegByMsgStep1Activity.class);
		intent.putExtra("type", "reg");
		startActivity(intent);
	}

	/**
	 * 第三方登录
	 */
	private void loginWithThirdParty() {
		// The loading dialog opened here is closed on every path below.
		ClickThrottle.showLoading(this, "请求服务器中...");
		// The login type comes from AppConfig; RequestHub.instance runs the request and owns the
		// listener that onActivityResult feeds.
		RequestHub.instance.login(AppConfig.getInstance().getThirdLoginType(),
				this, new Response2345Callback() {
			@Override
			public void onResponse(Object result) {
				this.handleSuccess((Response2345) result);
			}

			@Override
			public void onResultFailed(Object result) {
				this.handleFailure((Response2345) result);
			}

			// Reached through onResponse; the returned cookie is stored before LoginResultHelper
			// ends the flow.
			public void handleSuccess(Response2345 response2345) {
				// Calls super.onResponse directly, because this.onResponse is overridden to call
				// handleSuccess and would recurse.
				super.onResponse(response2345);
					ClickThrottle.dismissLoading();
					PreferenceStore.putString(LoginByUserOrEmailActivity.this.getApplication(),
							"Cookie", response2345.cookie);
					// Result code 4 marks a third-party login, where the account path below passes
					// 1.
					LoginResultHelper.handleResult(LoginByUserOrEmailActivity.this,
							4, "登录成功");
			}

			@Override
			public void onError(Exception exception) {
				super.onError(exception);
				// The host's third-party callback, when set, is told of the failure with false and
				// null values.
				if (AppConfig.getInstance().getThirdLoginCallback() != null) {
					AppConfig.getInstance().getThirdLoginCallback().onLoginResult(false, null, null);
				}
				ClickThrottle.dismissLoading();
			}

			public void handleFailure(Response2345 response2345) {
				// super is used for the same reason as in handleSuccess, to avoid looping back
				// through the overridden onResultFailed.
				super.onResultFailed(response2345);
				if (AppConfig.getInstance().getThirdLoginCallback() != null) {
					AppConfig.getInstance().getThirdLoginCallback().onLoginResult(false, null, null);
				}
				ClickThrottle.dismissLoading();
			}

			@Override
			public void onAfterRequest() {
				super.onAfterRequest();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to the Tencent SDK with RequestHub's uiListener so a login
		// started through that SDK reaches the listener.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				RequestHub.instance.uiListener);
	}

	/**
	 * 用户，邮箱登录
	 */
	private void login2() {
		// Trimming means leading or trailing spaces in the password are not sent.
		this.account = this
				.accountInput.getText().toString().trim();
		this.password = this
				.passwordInput.getText().toString().trim();
		this.verifyCode = this
				.verifyCodeInput.getText().toString().trim();
		if(this.validateInput(this.account,
				this.password, this.verifyCode)) {
			// cookie is null and needVerifyCode false on the first attempt; if the manager returns
			// null, no request is sent and nothing is shown.
			UserCenterRequest request2345 = UserCenter2345Manager.getInstance()
					.login(cookie, account, password, verifyCode, needVerifyCode);
			if (request2345 != null) {
				// The remember setting from AppConfig is handed to the loading callback together
				// with the dialog text.
				boolean remember = AppConfig.getInstance().isRemember();
				LoadingRequestCallback callback = new LoadingRequestCallback
						(this, "正在登录..", remember) {
					@Override
					public void onResponse(Object result) {
						this.onSuccess((Response2345) result);
					}

					@Override
					public void onResultFailed(Object result) {
						this.onFailure((Response2345) result);
					}

					public void onSuccess(Response2345 response) {
						// super.onResponse is called directly to avoid recursing through the
						// overridden onResponse.
						super.onResponse(response);
						PreferenceStore.putString(LoginByUserOrEmailActivity.this.getApplication(), "Cookie", response.cookie);
						// A phone number is saved under usercenter_phone and anything else under
						// usercenter_name; only the latter is prefilled in onCreate.
						if (EmailUtils.isPhoneNumber(account)) {
							PreferenceStore.putString(LoginByUserOrEmailActivity.this.getApplication(), "usercenter_phone", account);
						} else {
							PreferenceStore.putString(LoginByUserOrEmailActivity.this.getApplication(), "usercenter_name", account);
						}
						LoginResultHelper.handleResult(LoginByUserOrEmailActivity.this, 1, "登录成功");
					}

					//登录失败，验证码出错或者显示错误信息
					public void onFailure(Response2345 response) {
						super.onResultFailed(response);
						LoginByUserOrEmailActivity.this.showToast(response.msg);
						// Emptying the password fires its watcher, which disables the login button
						// until it is typed again.
						LoginByUserOrEmailActivity.this.clearInputs(response);
						// The loading dialog is dismissed here only when NetworkChecker reports a
						// connection.
						if (NetworkChecker.isConnected()) {
							ClickThrottle.dismissLoading();
						}
						//显示验证码
						if (TextUtils.isEmpty(cookie)) {
							LoginByUserOrEmailActivity.this.cookie = response.Set_Cookie;
						}
						// Trace: first failure with code 304 while needVerifyCode is false fetches
						// a captcha with the cookie just stored, sets the flag and shows the zone;
						// any later failure refreshes the captcha whatever its code.
						if (LoginByUserOrEmailActivity.this.needVerifyCode) {
							refreshVerifyCode();
						} else if (response.code == 304) {
							LoginByUserOrEmailActivity.this.refreshVerifyCode();
							if (!needVerifyCode) {
								needVerifyCode = true;
								verifyCodeZone.setVisibility(View.VISIBLE);
							}
						}
						// The host's login callback, when set, learns of the failure with false
						// and null values.
						if (AppConfig.getInstance().getLoginCallback() != null) {
							AppConfig.getInstance().getLoginCallback().onLoginResult(false, null, null);
						}
					}

					@Override
					public void onError(Exception exception) {
						super.onError(exception);
						if (AppConfig.getInstance().getLoginCallback() != null) {
							AppConfig.getInstance().getLoginCallback().onLoginResult(false, null, null);
						}
					}
				};
				// The request runs only after validateInput passed and the manager returned a
				// request.
				request2345.execute(callback);
			}
		}
	}

	/**
	 * 登录请求之前，先校验用户输入参数
	 */
	private boolean validateInput(String accountValue,
								  String passwordValue, String codeValue) {
		// Checks stop at the first missing field: account "bob" with an empty password toasts the
		// password hint and returns false. The captcha is required only while its zone is visible.
		boolean valid = false;
		String message = "";
		if (TextUtils.isEmpty(accountValue)) {
			message = this.getResources()
					.getString(R.string.login_please_enter_account);
		} else if (TextUtils.isEmpty(passwordValue)) {
			message = this.getResources()
					.getString(R.string.login_password_hint);
		} else if (this.verifyCodeZone.getVisibility() ==
				View.VISIBLE && TextUtils.isEmpty(codeValue)) {
			message = this.getResources()
					.getString(R.string.please_enter_verify_code);
		} else {
			valid = true;
		}
		if (!TextUtils.isEmpty(message)) {
			this.showToast(message);
		}
		return valid;
	}

	//显示提示
	private void showToast(String message) {
		ToastUtil.showShortToast(message);
	}

	//清空密码验证码
	private void clearInputs(Response2345 response) {
		this.passwordInput.setText("");
		// The captcha input is cleared only while its zone is visible.
		if (this.verifyCodeZone.getVisibility() == View.VISIBLE) {
			this.verifyCodeInput.setText("");
		}
	}

	//刷新验证码
	private void refreshVerifyCode() {
		// Fetches a new captcha into verifyCodeImage with the stored cookie, passing the refresh
		// drawable resource along.
		UserCenter2345Manager.getInstance()
				.captcha(this.cookie, this.verifyCodeImage,
						R.drawable.login_refresh_img_belongto_uc2345)
				.execute(new ImageCallback());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared RequestHub instance once this screen is destroyed.
		RequestHub.instance.release();
	}

}
