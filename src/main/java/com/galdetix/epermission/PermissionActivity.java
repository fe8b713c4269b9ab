/*
 * Hosts one runtime permission request in a 1x1 window and reports its outcome to a
 * PermissionResultListener. start parks the listener in the static pendingCallback and launches
 * the activity; onCreate moves it into the instance field and lets it launch the request against
 * this activity. Either onRequestPermissionsResult or onActivityResult ends the request by calling
 * finish, and onDestroy delivers the stored results at most once. A runnable posted by finish
 * calls onDestroy itself if the system has not destroyed the activity within 500 ms.
 */
package com.galdetix.epermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galdetix.epermission.callback.PermissionResultListener;
import com.galdetix.epermission.rom.DeviceEventLogger;
import com.galdetix.epermission.rom.EPermissionLog;
import com.galdetix.epermission.rom.MainThreadExecutor;

import java.util.Arrays;

public class PermissionActivity extends Activity {
    /**
     * These stay null when the activity is destroyed without a permission result, so the listener
     * then receives null arrays.
     */
    private String[] permissions;
    private int[] grantResults;
    private PermissionResultListener callback;
    /**
     * Handoff slot between start and startRequest. It holds at most one listener and is cleared as
     * soon as an activity picks it up.
     */
    public static PermissionResultListener pendingCallback;
    /**
     * resumed and stopped only feed the diagnostic logs below and do not change the flow.
     */
    private boolean resumed;
    private boolean stopped;

    public static void start(Context context, final PermissionResultListener callback) {
        if (context == null || callback == null) {
            return;
        }

        try {
            // A listener still waiting from an earlier start is answered with nulls before it is
            // replaced, so that caller still gets a result.
            if (pendingCallback != null) {
                pendingCallback.onPermissionsResult(null, null);
            }
            pendingCallback = callback;
            Intent intent = new Intent(context, PermissionActivity.class);
            // NEW_TASK lets start be called with a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e){
            DeviceEventLogger.logStartPermissionFailed(context);
            pendingCallback = null;
            if (callback != null) {
                callback.onPermissionsResult(null, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        // A 1x1 window keeps this host activity practically invisible while the request runs.
        wl.height = 1;
        wl.width = 1;
        window.setAttributes(wl);

        startRequest();
    }

    /**
     * 触发权限申请，如果没有待处理的回调则直接关闭页面
     */
    private void startRequest() {
        callback = pendingCallback;
        if (callback != null) {
            EPermissionLog.logWarn("startRequest");
            DeviceEventLogger.logStartPermissionActivity(this);
            callback.launchRequest(this);
        } else {
            DeviceEventLogger.logActivityBackDestroy(this);
            finish();
        }
        // Cleared on both branches, so a later onCreate, for instance after recreation, finds no
        // listener and finishes at once.
        pendingCallback = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            DeviceEventLogger.logOnPermissionResumeTwice(this);
        }
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs when a result arrives although onStop never ran after the last onStart.
        if (!stopped) {
            DeviceEventLogger.logActivityNotStop(this);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Kept until onDestroy, which is where the listener is called.
        this.permissions = permissions;
        this.grantResults = grantResults;
        EPermissionLog.logInfo("onRequestPermissionsResult:" + Arrays.toString(grantResults));

        finish();
    }

    private Runnable finishRunnable;
    @Override
    public void finish() {
        // Turns repeated finish calls into no-ops, so only one timeout runnable is posted.
        if (isFinishing()) {
            return;
        }
        super.finish();
        if (finishRunnable == null) {
            finishRunnable = new Runnable() {
                @Override
                public void run() {
                    DeviceEventLogger.logDestroyOvertime(PermissionActivity.this);
                    onDestroy();
                }
            };
        }
        // If onDestroy has not run within 500 ms, the runnable logs the delay and calls onDestroy
        // directly to deliver the result; the real onDestroy removes it.
        MainThreadExecutor.postOnMainThreadDelayed(finishRunnable, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainThreadExecutor.removeFromMainThread(finishRunnable);
        // 无论是onRequestPermissionsResult之后还是页面被回收，都在onDestroy中回调结果
        if (callback != null) {
            callback.onPermissionsResult(permissions, grantResults);
            // Nulling the listener stops a second onDestroy, from the timeout runnable or the
            // system, from reporting again.
            callback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so this activity closes only through finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
