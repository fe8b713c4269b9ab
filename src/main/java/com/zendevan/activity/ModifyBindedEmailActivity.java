/*
 * Shows the user's bound email in masked form, taken from the User passed as the "userInfo" extra,
 * with a button to change it. Of the two layouts, only the single-email one is made visible. The
 * change button opens email-based verification when the user has no bound phone; otherwise it
 * opens a screen for choosing the verification method and passes the whole User along.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.AppConfig;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.model.User;

/**
 * 已绑定邮箱
 * */
public class ModifyBindedEmailActivity extends ImmersiveActivity {

	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_binded_email_belongto_uc2345);
		findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
		// The User extra is read once here, and its fields are used directly below and in the
		// button listener.
		final User user = (User) getIntent().getSerializableExtra("userInfo");

		LinearLayout llSingleEmail = (LinearLayout) findViewById(R.id.llSingleEmail);
		LinearLayout llBoth = (LinearLayout) findViewById(R.id.llBoth);

		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setBtnRightVisibility(View.GONE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("邮箱");

		llSingleEmail.setVisibility(View.VISIBLE);
		llBoth.setVisibility(View.GONE);

		((TextView) findViewById(R.id.tvShowBindedEmail)).setText("已绑定邮箱：" + EmailUtils.maskAccount(user.getEmail()));

		// The change button uses the same configured normal and pressed colours as the other
		// screens.
		findViewById(R.id.btnModifyEmail).setBackgroundDrawable(createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(), AppConfig.getInstance().getButtonPressedColor()));
		findViewById(R.id.btnModifyEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!user.isBindPhone()) {
					Intent intent = new Intent(ModifyBindedEmailActivity.this, ModifyBindedEmailByEmailActivity.class);
					// The email route receives only the email string, while the other route
					// receives the full User so it can offer phone-based options.
					intent.putExtra("extra_email", user.getEmail());
					startActivity(intent);
				} else {
					Intent intent = new Intent(ModifyBindedEmailActivity.this, ModifyBindedEmailSelectWaysActivity
							.class);
					intent.putExtra("userInfo", user);
					startActivity(intent);
				}
			}
		});

	}

}
