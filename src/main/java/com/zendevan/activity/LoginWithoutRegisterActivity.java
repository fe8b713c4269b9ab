/*
 * Hosts the login screen as two tabs in a ViewPager, phone-code login and password login, linked
 * to a sliding tab strip. The starting tab comes from the intent's "type" extra, or DEFAULT_TYPE
 * when the intent has no extras. Leaving through the cancel text or the back key sets result code
 * 100 for the caller, and onDestroy sets it as well. When AppConfig enables double-back exit, the
 * first back press only warns, and a second press within three seconds calls the configured exit
 * callback before closing.
 */
package com.zendevan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevan.AppConfig;
import com.zendevan.ClickThrottle;
import com.zendevan.ImmersiveActivity;
import com.zendevan.NetworkChecker;
import com.zendevan.R;
import com.zendevan.commonview.PagerSlidingTabStripNative;
import com.zendevan.fragment.PasswordLoginFragment;
import com.zendevan.fragment.PhoneLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginWithoutRegisterActivity extends ImmersiveActivity implements
		View.OnClickListener {
	public static final int DEFAULT_TYPE = 0; // 默认是第一个tab页，手机快速登录

	private ViewPager viewPager;
	private PagerSlidingTabStripNative tabStrip;
	private TextView cancelText;
	private List<Fragment> fragments;

	/**
	 * Starts at 0, so the first back press is always more than three seconds after it and only
	 * shows the warning.
	 */
	long lastBackPressTime = 0;
	long exitIntervalMillis = 3 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_without_reg_belongto_uc2345);

		fragments = new ArrayList<Fragment>();
		fragments.add(new PhoneLoginFragment());
		fragments.add(new PasswordLoginFragment());

		cancelText = ((TextView) findViewById(R.id.tv_lm_cancle));
		cancelText.setOnClickListener(this);
		if (AppConfig.getInstance().isShowCancelButton()) {
			cancelText.setVisibility(View.VISIBLE);
		} else {
			cancelText.setVisibility(View.GONE);
		}

		tabStrip = (PagerSlidingTabStripNative) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
		// A limit of 2 with only two pages keeps both fragments alive while switching tabs.
		viewPager.setOffscreenPageLimit(2);
		if (getIntent().getExtras() != null) {
			// The "type" extra is used directly as the page index: 0 is phone login and 1 is
			// password login, matching the fragment order.
			setCurrentTab(getIntent().getExtras().getInt("type", DEFAULT_TYPE));
		} else {
			setCurrentTab(DEFAULT_TYPE);
		}

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		if (viewPager != null) {
			viewPager.setAdapter(adapter);
			// The tab strip is bound only after the adapter is set, and only when both views were
			// found.
			if (tabStrip != null) {
				tabStrip.setViewPager(viewPager);
			}
		}
	}

	public void setCurrentTab(int type) {
		if (viewPager != null) {
			viewPager.setCurrentItem(type);
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickThrottle.isFastClick(300)) {
			return;
		}
		if (v.getId() == R.id.tv_lm_cancle) {
			// The soft keyboard is hidden first, but only when an input method is active and a
			// focused view has a window token.
			InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (iMM.isActive() && getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					iMM.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			setResult(100);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Also set here so the caller receives 100 on the other ways this screen can close.
		setResult(100);
		super.onDestroy();
		NetworkChecker.release();
	}

	@Override
	public void onBackPressed() {
		setResult(100);
		if (AppConfig.getInstance().isDoubleBackExit()) {
			long currentPressMillis = System.currentTimeMillis();
			// Example: presses at 10.0 s and 12.5 s are 2.5 s apart, under 3 s, so the second one
			// exits. A press 3 s or more after the last recorded one only warns and restarts the
			// window.
			if (currentPressMillis - lastBackPressTime >= exitIntervalMillis) {

				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentPressMillis;
			} else {
				AppConfig.getInstance().getExitCallback().onExit();
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	class LoginPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "手机验证码登录", "普通登录" };

		public LoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions map straight into the fragments list, whose order must match the titles
			// array.
			return fragments == null ? null : fragments.get(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
