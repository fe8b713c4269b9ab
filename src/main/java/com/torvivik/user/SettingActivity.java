/*
 * Settings screen. onCreate binds views and listeners, then sets visibility from the login state
 * and two integer flags in SharedPrefs. Rows open web pages, run an update check, confirm logout
 * through a dialog, or change the tb account through a ChangeTbAuthManager created on first use.
 * The activity is registered with EventBus in bindListeners and unregistered in onDestroy, so a
 * ForceCancelEvent closes it.
 */
package com.torvivik.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.alibc.ChangeTbAuthListener;
import com.torvivik.alibc.ChangeTbAuthManager;
import com.torvivik.alibc.bean.TbAuthData;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.GSQUser;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.debug.DebugActivity;
import com.torvivik.event.ForceCancelEvent;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.DisplayUtils;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.NetworkUtils2;
import com.torvivik.util.StatusBarUtil;
import com.torvivik.update.UpdateManager2;
import com.torvivik.view.TwoButtonDialog;
import com.torvivik.webview.WebViewActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    /**
     * Stored flag values; a missing key reads as OFF_VALUE.
     */
    private static final int ON_VALUE = 1;
    private static final int OFF_VALUE = 0;

    private TextView logoutText;
    private TextView accountSecureText;
    private View accountSecureLine;
    private TextView messageSettingText;
    private View messageLine;
    private RelativeLayout tbAccountLayout;
    private TextView tbAccountText;
    /**
     * Created on the first tap of the tb account row, reused after that, and destroyed in
     * onDestroy.
     */
    private ChangeTbAuthManager tbAccountHelper;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, SettingActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_title));

        initViews();
        bindListeners();
        // Must follow initViews, because it reads the view fields.
        refreshState();
    }

    private void initViews() {
        logoutText = findViewById(R.id.tv_logout);
        accountSecureText = findViewById(R.id.tv_user_account_secure);
        accountSecureLine = findViewById(R.id.line_user_account_secure);
        messageSettingText = findViewById(R.id.tv_message_setting);
        messageLine = findViewById(R.id.line_message_setting);
        tbAccountLayout = findViewById(R.id.rl_rechange_tbaccount);
        tbAccountText = findViewById(R.id.tv_tbaccount);
    }

    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
        });
        logoutText.setOnClickListener(v -> {
            WlbStatisticHelper.onEvent("SETTING_C_logout");
            showLogoutDialog();
        });

        findViewById(R.id.tv_protocol).setOnClickListener(v -> {
            WlbStatisticHelper.onEvent("SETTING_C_agreement");
            WebViewActivity.launchPage(this, null, "https://www.app-service.example/h5/v1/user-agreement.html");
        });

        findViewById(R.id.tv_update).setOnClickListener(v -> {
            WlbStatisticHelper.onEvent("SETTING_C_update");
            // Taps for which isRapidCall(500) is true are dropped before any network check, so
            // quick repeats do not start several update checks.
            if (DisplayUtils.isRapidCall(500)) {
                return;
            }

            // When offline, a toast is shown instead of starting the update check.
            if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
                showToast(R.string.network_request_failed);
            } else {
                UpdateManager2.instance.checkUpdate(true, this);
            }
        });

        View tvPrivacy = findViewById(R.id.tvPrivacy);
        // findViewById may return null here, so the listener is attached only when the layout
        // contains this view.
        if (tvPrivacy != null) {
            tvPrivacy.setOnClickListener(v -> {
                WebViewActivity.launchPage(ActivityTracker.getApplication(), null,
                        "https://www.app-service.example/h5/v1/privacy-agreement.html");
            });
        }
        ((Button) findViewById(R.id.debugButton)).setVisibility(View.GONE);
        accountSecureText.setOnClickListener(v -> {
            WlbStatisticHelper.onEvent("me_setting_c_anquan");
            WebViewActivity.launchPage(ActivityTracker.getApplication(), null,
                    "https://www.app-service.example/h5/app2/userSetting.html#/index");
        });
        messageSettingText.setOnClickListener(v -> {
            WlbStatisticHelper.onEvent("me_setting_c_xiaoxi");
            WebViewActivity.launchPage(ActivityTracker.getApplication(), null,
                    "https://www.app-service.example/h5/app2/message.html#/index");
        });

        tbAccountLayout.setOnClickListener(v -> {
            // The listener is set once, when the manager is created, so later taps reuse it.
            if (tbAccountHelper == null) {
                tbAccountHelper = new ChangeTbAuthManager(this);
                tbAccountHelper.setChangeAuthListener(new ChangeTbAuthListener() {
                    @Override
                    public void updateTbNickName(TbAuthData tbAuthData) {
                        // The nickname is written only while isUnusable reports the activity
                        // usable and data is present; an empty nickname shows the unbind text.
                        if (!ActivityUtils.isUnusable(SettingActivity.this)) {
                            if (tbAuthData != null) {
                                tbAccountText.setText(TextUtils.isEmpty(tbAuthData.taobaoNickname)
                                        ? getString(R.string.setting_unbind_tbaccount) : tbAuthData.taobaoNickname);
                            }
                        }
                    }
                });
            }
            tbAccountHelper.changeTbAuthAccount();
        });

        // Needed for finishSelf to receive events; it is paired with the unregister in onDestroy.
        EventBusUtil.register(this);
    }

    private void openDebug(View view) {
        startActivity(new Intent(SettingActivity.this, DebugActivity.class));
    }

    private void refreshState() {
        // The logout row is shown only to a logged-in user.
        logoutText.setVisibility(UserHelper.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        updateViews();
    }

    private void showLogoutDialog() {
        TwoButtonDialog twoButtonDialog = TwoButtonDialog.create(this);
        twoButtonDialog.setTitleText(R.string.logout_hint).setButtonListener(new TwoButtonDialog.ButtonListener() {
            @Override
            public void onCancel(TwoButtonDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onConfirm(TwoButtonDialog dialog) {
                dialog.dismiss();
                // Logs out before finishing, so screens that receive the notification see the
                // logged-out state.
                UserHelper.getInstance().logoutAndNotify();
                finish();
            }
        });
        twoButtonDialog.show();
    }

    private boolean isAccountSecureOn() {
        // True only when logged in and the stored value equals 1. A logged-out user gets false
        // whatever is stored, and a stored 0 or a missing key also gives false.
        return UserHelper.getInstance().isLoggedIn() && SharedPrefs.getInt("account_secure", OFF_VALUE) == ON_VALUE;
    }

    private boolean isMessageOn() {
        return UserHelper.getInstance().isLoggedIn() && SharedPrefs.getInt("message", OFF_VALUE) == ON_VALUE;
    }

    private void updateViews() {
        if (accountSecureText != null) {
            accountSecureText.setVisibility(isAccountSecureOn() ? View.VISIBLE : View.GONE);
        }
        if (accountSecureLine != null) {
            accountSecureLine.setVisibility(isAccountSecureOn() ? View.VISIBLE : View.GONE);
        }
        if (messageSettingText != null) {
            messageSettingText.setVisibility(isMessageOn() ? View.VISIBLE : View.GONE);
        }
        if (messageLine != null) {
            messageLine.setVisibility(isMessageOn() ? View.VISIBLE : View.GONE);
        }
        GSQUser currentUser = UserHelper.getInstance().getUser();
        // A missing user or an empty nickname both show the unbind text.
        tbAccountText.setText(currentUser == null || TextUtils.isEmpty(currentUser.taobaoNickname) ? getString(R.string.setting_unbind_tbaccount) : currentUser.taobaoNickname);

        // The tb account row is hidden when logged out, which matches the logout row.
        tbAccountLayout.setVisibility(!UserHelper.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);

        if (tbAccountHelper != null) {
            // The reference is nulled after destroy so the manager cannot be reused.
            tbAccountHelper.destroy();
            tbAccountHelper = null;
        }
    }

    /**
     * MAIN thread mode runs finish on the UI thread, whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishSelf(ForceCancelEvent event) {
        finish();
    }
}
