/*
 * Base activity that gives subclasses a main-looper handler whose messages reach the overridable
 * handleMessage, helpers to post and cancel runnables and messages on that handler, short toasts,
 * an optional translucent status bar and a page-time clock. onCreate records the start time and,
 * after super.onCreate, applies the status bar from flags the subclass must already have set.
 * onDestroy drops every pending callback and message, so delayed work never runs against a
 * finished page.
 */
package com.torvivik.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.torvivik.util.StatusBarUtil;

/**
 * Base of the app's activities: a main-thread handler for posted work and messages, toasts, the
 * status-bar flags (set them before super.onCreate) and the time spent on the page.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;
    /** Content drawn under a transparent status bar (the title bar pads itself). */
    protected boolean translucentStatusBar;
    /** The same as translucentStatusBar, under the name newer pages use. */
    protected boolean statusBarEnabled;
    protected boolean resumed;

    private long createTime;
    /**
     * Every message sent through sendEmptyMessageDelayed arrives here on the main thread and goes
     * on to the overridable handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        createTime = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
        // Runs once, right after super.onCreate, so the flags are read as the subclass left them;
        // setting them later in the subclass's onCreate has no effect.
        setupStatusBar();
    }

    protected void setupStatusBar() {
        // Either flag turns the translucent bar on; with both false the window is left untouched.
        if (translucentStatusBar || statusBarEnabled) {
            StatusBarUtil.setTranslucentStatusBar(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, the reverse of onResume, so resumed already reads false
        // for anything run during the pause.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message at once, so delayed runnables and
        // messages posted by the page never run after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Starts counting the page's time again (it came back to the front). */
    protected void onPageResumed() {
        // Resets the clock that getElapsedTime reads; this class never calls it itself.
        createTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since this page was created or last resumed. */
    public long getElapsedTime() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes; e.g.
        // created at 10000 ms and read at 13500 ms gives 3500.
        return SystemClock.elapsedRealtime() - createTime;
    }

    /**
     * Empty by default; a subclass overrides it to act on the what codes it sends itself.
     */
    protected void handleMessage(Message msg) {
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void postRunnableDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void showToast(int resId) {
        // Uses the application context, so the toast holds no reference to this activity.
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
