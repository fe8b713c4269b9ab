/*
 * WebView screen with a restyled title bar and a one-time task dialog. start builds the launch
 * intent with title, url and data extras. When the superclass hands over the intent, handleIntent
 * runs any task check requested by the data extra, paints the title bar, appends the app version
 * name to url and may show the dialog. Each UpdateTaskInfoEvent reloads the page one second later.
 */
package com.torvivik.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvivik.R;
import com.torvivik.constant.AppConstants;
import com.torvivik.manager.AccountManager;
import com.torvivik.manager.LoginHelper;
import com.torvivik.manager.UserSession;
import com.torvivik.event.UpdateTaskInfoEvent;
import com.torvivik.util.TaskInfoUtils;
import com.torvivik.util.VersionUtils;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.Statistics;
import com.torvivik.view.TaskDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "")
public class XQTaskListActivity extends WebViewActivity {

  private TaskDialog taskDialog;

  /**
   * Does nothing when the url is empty or the context is null. The new-task flag lets a
   * non-activity context start the screen.
   */
  public static void start(Context context, String title, String url, String data) {
    if (!TextUtils.isEmpty(url) && context != null) {
      Intent intent = new Intent(context, XQTaskListActivity.class);
      intent.putExtra("", title);
      intent.putExtra("", url);
      intent.putExtra(AppConstants.Extras.EXTRA_DATA, data);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, as in the other activities, so the base class sees it.
    translucentStatusBar = true;
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void handleIntent(Intent intent) {
    if (intent != null) {
      // A null intent skips only the extra handling, while the styling and dialog check still run.
      handleExtra(intent.getStringExtra(AppConstants.Extras.EXTRA_DATA));
    }

    titleBar.setBackgroundResource(R.drawable.bg_pic);
    backButton.setImageResource(R.drawable.common_icon_back_white_selector);
    titleView.setTextColor(getResources().getColor(R.color.white));

    if (!TextUtils.isEmpty(url)) {
      // The version name is appended only when url is non-empty.
      url = url + "" + VersionUtils.getVersionName();
    }

    checkTaskDialog();
  }


  private void checkTaskDialog() {
    // All four must hold: not logged in, preference flag false, account not active, and the dialog
    // not yet shown in this UserSession.
    if (!UserSession.getInstance().isLoggedIn()
        && !LoginHelper.getBoolean(ActivityTracker.getApplication(), AppConstants.Preferences.PREF_TASK_DIALOG)
        && !AccountManager.getInstance().isActive()
        && !UserSession.getInstance().isTaskDialogShown()) {

      String data = TaskInfoUtils.getString("");
      // With no stored task text, no dialog is created.
      if (!TextUtils.isEmpty(data)) {
        taskDialog = TaskDialog.create(this);
        taskDialog.setOwnerActivity(this);
        taskDialog.setContent(data);
        // Not cancelable, so only the confirm and close callbacks dismiss it.
        taskDialog.setCancelable(false);
        taskDialog.setListener(new TaskDialog.TaskDialogListener() {
          @Override
          public void onConfirm() {
            taskDialog.dismiss();
            Statistics.onEvent("");
          }

          @Override
          public void onClose() {
            taskDialog.dismiss();
            Statistics.onEvent("");
          }
        });
        taskDialog.show();
        Statistics.onEvent("");
        // Recorded after showing, so later checks in the same session fail the last condition.
        UserSession.getInstance().setTaskDialogShown(true);
      }
    }
  }

  private void handleExtra(String data) {
    // The constant is the receiver of equals, so a null data extra simply does nothing.
    if (AppConstants.Extras.EXTRA_TASK_CHECK.equals(data)) {
      LoginHelper.runTaskCheck();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateTaskInfo(UpdateTaskInfoEvent event) {
    if (!TextUtils.isEmpty(url)) {
      // url and webView are read when the 1000 ms delay ends rather than when it is scheduled, so
      // the page loaded is the current url. If webView is null by then, nothing loads.
      runDelayed(new Runnable() {
        @Override
        public void run() {
          if (webView != null) {
            webView.loadUrl(url);
          }
        }
      }, 1000);
    }
  }

}
