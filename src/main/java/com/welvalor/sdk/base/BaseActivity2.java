/*
 * Each feedback screen gets its theme before creating, and the close-all receiver stays registered
 * from onCreate to onDestroy. Messages go through the main-thread handler to the overridable
 * handleMessage, and delayed posts use the same handler, so onDestroy drops them all. The
 * status-bar helpers are opt-in: subclasses call them themselves.
 */
package com.welvalor.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.util.StatusBarUtils;

/**
 * Base of the feedback screens: the configured theme, the translucent status bar, toasts, a main
 * thread handler, and closing together on "action_finish_all_feedback_activity".
 */
public class BaseActivity2 extends FragmentActivity {

    /**
     * Forwards to handleMessage, which subclasses override; the base version ignores messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity2.this.handleMessage(msg);
        }
    };

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any feedback screen that is still registered finishes when the broadcast arrives.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the window and to any views inflated
        // afterwards.
        setTheme(FeedbackConfig.getInstance().getTheme());
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("action_finish_all_feedback_activity"));
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and runnable, so nothing posted runs after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    protected void handleMessage(Message message) {
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    protected void showToast(String text) {
        // An empty or null text shows no toast.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void applyTranslucentStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Moves the view's content below the translucent status bar by padding it with the bar's height.
     */
    protected void setClipPaddingView(View view) {
        if (view != null) {
            // Looks up the platform's own dimension; when it isn't found, the id is 0 and no
            // padding is added.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            // Adds to the existing top padding, so calling this twice doubles the offset; at 24dp
            // and density 3, 72px is added.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Dark status bar icons for a light title bar (vendor flags, and the system flag from M on).
     */
    protected void setStatusBarDarkMode(boolean darkMode) {
        StatusBarUtils.setMiuiDarkMode(this, darkMode);
        StatusBarUtils.setMeizuDarkMode(this, darkMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Sets or clears only the light-status-bar bit and keeps the other flags.
            decor.setSystemUiVisibility(darkMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
