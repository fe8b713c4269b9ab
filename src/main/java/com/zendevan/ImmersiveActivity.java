/*
 * Base activity that turns on a translucent, tinted status bar on API 19 and above and makes every
 * content view fit system windows. It finishes itself with result code 2345 when the login-success
 * broadcast arrives. It also offers helpers that build text color and button selectors from
 * configured colors. The receiver is registered in onCreate and unregistered in onDestroy, so
 * those two calls must stay paired.
 */
package com.zendevan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;

public class ImmersiveActivity extends FragmentActivity{
	/**
	 * Subclasses may clear this flag, but it must already be false when onCreate runs
	 * initImmersive; a field initializer is early enough.
	 */
	protected boolean immersiveEnabled = true; // 开启状态栏沉浸式

	protected StatusBarTintManager tintManager;

	/**
	 * Any screen built on this class closes on the login-success action and hands 2345 back to its
	 * caller.
	 */
	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 Logger.t("tsts").d("1234567890");
			ImmersiveActivity.this.setResult(2345);
			ImmersiveActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImmersive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.usercenter.loginsuccess");
		registerReceiver(loginSuccessReceiver, filter);
		initClipboardManager(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginSuccessReceiver);
		NetworkChecker.release();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void setContentView(int layoutResID) {
		// The inflated view goes through setContentView(View), so the fits-system-windows flag is
		// set in a single place.
		if (isImmersiveEnabled()) {
			View view = getLayoutInflater().inflate(layoutResID, null);
			view.setFitsSystemWindows(true);
			setContentView(view);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void setContentView(View view) {
		if (isImmersiveEnabled()) {
			view.setFitsSystemWindows(true);
		}

		super.setContentView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (isImmersiveEnabled()) {
			view.setFitsSystemWindows(true);
		}
		super.setContentView(view, params);
	}

	private boolean isImmersiveEnabled() {
		// Both checks must pass; otherwise every immersive step is skipped and tintManager stays
		// null.
		return (Build.VERSION.SDK_INT >= 19) && immersiveEnabled;
	}

	private void initImmersive() {
		if (isImmersiveEnabled()) {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			tintManager = new StatusBarTintManager(this);
			tintManager.setTintColor(AppConfig.getInstance().getStatusBarColor());
			tintManager.setTintEnabled(true);
		}
	}

	/**
	 * The first matching state set wins. Pressed and enabled gives pressed, enabled and focused
	 * gives focused, and enabled alone gives normal. Focused while disabled gives focused,
	 * window-focused otherwise gives unable, and the empty set catches the rest as normal.
	 */
	public ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
		int[] colors = new int[] { pressed,focused,normal, focused, unable,normal};
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};

		return new ColorStateList(states, colors);
	}

	public StateListDrawable createButtonDrawable(int normalColor, int pressColor) {
		StateListDrawable bg = new StateListDrawable();
		// mutate gives each copy its own state, so recoloring one does not change other users of
		// the resource. The casts require the resource to be a shape drawable.
		Drawable normal = getResources().getDrawable( R.drawable.login_btn_enable_belongto_uc2345).mutate();
		((GradientDrawable) normal).setColor(pressColor);
		bg.addState(new int[] { android.R.attr.state_pressed }, normal);
		Drawable pressed =  getResources().getDrawable( R.drawable.login_btn_enable_belongto_uc2345).mutate();
		((GradientDrawable) pressed).setColor(normalColor);
		// The pressed entry gets pressColor and this not-pressed entry gets normalColor. The
		// pressed entry is checked first because it was added first.
		bg.addState(new int[] { -android.R.attr.state_pressed }, pressed);
		return bg;
	}

	// 反射初始化 ClipboardUIManager 实例
	public static void initClipboardManager(final Context mContext) {
		// The class exists only on some devices. Any lookup or invocation failure is swallowed, so
		// on other devices this does nothing.
		try {
			Class<?> cls = Class.forName("android.sec.clipboard.ClipboardUIManager");
			Method method = cls.getDeclaredMethod("getInstance", Context.class);
			method.setAccessible(true);
			method.invoke(null, mContext);
        } catch (Exception e) {
		}
	}
}
