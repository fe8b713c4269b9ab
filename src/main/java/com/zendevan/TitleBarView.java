/*
 * Custom title bar that inflates its layout into itself and colors its parts from AppConfig. That
 * covers the bar background, the text colors of both buttons with a pressed color, and a
 * back-arrow selector on the left button. The left button also serves as the title text, so
 * setTitle writes there. Callers reach the inner views through getters and change visibility or
 * backgrounds through setters. The title view is never looked up in the layout; it exists only if
 * setTitleView supplies one.
 */
package com.zendevan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarView extends LinearLayout {
	private LinearLayout layoutRight;
	private TextView titleView;
	private Button btnRight;
	private TextView btnLeft;
	private LinearLayout titleBarLayout;
	private View view;
	private View statusBarView;
	
	public TitleBarView(Context context) {
		super(context);
		// Both constructors set full width and content height before inflating, so the bar spans
		// its parent unless the params are replaced.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initViews(context);
	}
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initViews(context);
	}
	
	public void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is attached to this view, so inflate returns this view itself; view and
		// setViewVisibility therefore act on the whole bar.
		view = inflater.inflate(R.layout.titlebar_view_belongto_uc2345, this);
		statusBarView = view.findViewById(R.id.status_bar_view);
		titleBarLayout = (LinearLayout) view.findViewById(R.id.titlebar_layout);
		btnRight = (Button) view.findViewById(R.id.title_btn_rihgt);
		btnLeft = (TextView) view.findViewById(R.id.title_btn_left);
		layoutRight = (LinearLayout) view.findViewById(R.id.title_layout_right);
		titleBarLayout.setBackgroundColor(AppConfig.getInstance().getTitleBarColor());
		// Normal, focused and disabled all use the title text color, so only a press changes the
		// color of either button.
		btnLeft.setTextColor(createTextColorStateList(AppConfig.getInstance().getTitleTextColor(), AppConfig.getInstance().getTitleTextPressedColor(), AppConfig.getInstance().getTitleTextColor(), AppConfig.getInstance().getTitleTextColor()));
		btnRight.setTextColor(createTextColorStateList(AppConfig.getInstance().getTitleTextColor(), AppConfig.getInstance().getTitleTextPressedColor(), AppConfig.getInstance().getTitleTextColor(), AppConfig.getInstance().getTitleTextColor()));
		StateListDrawable stateListDrawable = createBackgroundSelector(AppConfig.getInstance().getBackDrawable(), AppConfig.getInstance().getBackPressedDrawable());
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(stateListDrawable, null, null, null);
	}
	
	/**
	 * State sets are matched in order and the first match wins. Example: a disabled, unfocused
	 * button in a focused window gets disabledTextColor. The same button in a window without focus
	 * falls to the empty set and gets normalTextColor.
	 */
	private ColorStateList createTextColorStateList(int normalTextColor, int pressedTextColor, int focusedTextColor,
                                                    int disabledTextColor) {
		int[] colors = new int[] { pressedTextColor,
				focusedTextColor,
				normalTextColor,
				focusedTextColor,
				disabledTextColor,
				normalTextColor };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};

		return new ColorStateList(states, colors);
	}
	
	/**
	 * A null argument falls back to the bundled back drawables. The pressed entry is added first
	 * because StateListDrawable uses the first match; the second entry matches only when not
	 * pressed.
	 */
	public StateListDrawable createBackgroundSelector(Drawable normal, Drawable pressed) {
		StateListDrawable bg = new StateListDrawable();
		if(pressed==null){
			Drawable normal1 = getResources().getDrawable(R.drawable.user_center_back_press_belongto_uc2345);
			bg.addState(new int[] { android.R.attr.state_pressed }, normal1);
		}else {
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (normal==null){
			Drawable pressed1 = getResources().getDrawable(R.drawable.user_center_back_belongto_uc2345);
			bg.addState(new int[] { -android.R.attr.state_pressed }, pressed1);
		}else {
			bg.addState(new int[] { -android.R.attr.state_pressed }, normal);
		}
		return bg;
	}
	
	public void setViewVisibility(int visibility) {
		view.setVisibility(visibility);
	}
	
	public void setTitleBarLayoutVisibility(int visibility) {
		// titleBarLayout can be replaced through setTitleBarLayout, possibly with null, so each
		// setter checks it first.
		if (titleBarLayout != null) {
			titleBarLayout.setVisibility(visibility);
		}
	}
	
	public void setTitleBarLayouttBackground(int resId) {
		if (titleBarLayout != null) {
			titleBarLayout.setBackgroundResource(resId);
		}
	}
	
	public void setTitleBarLayouttBackgroundColor(int color) {
		if (titleBarLayout != null) {
			titleBarLayout.setBackgroundColor(color);
		}
	}
	
	public void setTitle(String title) {
		btnLeft.setText(title);
	}
	
	public void setTitleColor(int color) {
		// titleView stays null until setTitleView is called; until then this and
		// setTitleBackground do nothing.
		if (titleView != null) {
			titleView.setTextColor(color);
		}
	}
	
	public void setTitleBackground(int res) {
		if (titleView != null) {
			titleView.setBackgroundResource(res);
		}
	}
	
	public void setLayoutRightVisibility(int visibility) {
		layoutRight.setVisibility(visibility);
	}
	
	public void setBtnRightVisibility(int visibility) {
		btnRight.setVisibility(visibility);
	}
	
	public void setLayoutRihgtBackground(int res) {
		layoutRight.setBackgroundResource(res);
	}
	
	public void setBtnRightBackground(int res) {
		btnRight.setBackgroundResource(res);
	}
	
	public void setBtnRightText(String text) {
		// Empty or null text hides the button and its container as INVISIBLE, which keeps their
		// space in the layout. Non-empty text shows both again.
		if (TextUtils.isEmpty(text)) {
			btnRight.setText("");
			getBtnRight().setVisibility(View.INVISIBLE);
			layoutRight.setVisibility(View.INVISIBLE);
		} else {
			btnRight.setText(text);
			getBtnRight().setVisibility(View.VISIBLE);
			layoutRight.setVisibility(View.VISIBLE);
		}
	}
	
	public LinearLayout getTitleBarLayout() {
		return titleBarLayout;
	}

	/**
	 * Replacing this reference moves no views; it only changes which layout the visibility and
	 * background setters act on.
	 */
	public void setTitleBarLayout(LinearLayout linearLayout) {
		this.titleBarLayout = linearLayout;
	}

	public TextView getBtnLeft() {
		return btnLeft;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	public LinearLayout getLayoutRight() {
		return layoutRight;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getStatusBarView() {
		return statusBarView;
	}
}
