/*
 * Hosts the bottom tabs and their fragments and acts on what arrives with a launch or a new
 * intent: a tab choice, a "task" jump to a web page, or a route path. onCreate sets up views and
 * listeners, registers for EventBus events, shows the tab named by the intent, then checks token
 * age, app updates, location, and the intent's extras. A token older than 24 hours is refreshed
 * behind a loading dialog with a 5-second MSG_REFRESH_TOKEN timeout. The success, error and
 * timeout paths each hide the dialog and may show a retry dialog. onResume offers a search for
 * clipboard text and reloads the task bubble data. The bubble popup over the web task entrance is
 * timed by bubbleTimer, which onPause cancels.
 */
package com.torvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.os.ActivityTracker;
import com.torvivik.base.BaseFragment;
import com.torvivik.base.BaseFragmentActivity;
import com.torvivik.bean.Bubble;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.bean.LoginInfo;
import com.torvivik.bean.TokenData;
import com.torvivik.constant.Constants;
import com.torvivik.earn.EarnFragment;
import com.torvivik.event.ClickWebTaskEntranceEvent;
import com.torvivik.event.ForceCancelEvent;
import com.torvivik.event.RefreshTokenSuccessEvent;
import com.torvivik.event.ShowWebTaskEntranceEvent;
import com.torvivik.event.UpdateTokenTypeEvent;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.home.CleanLeakActivity;
import com.torvivik.home.HomeFragment;
import com.torvivik.home.mainTab.BottomItem;
import com.torvivik.search.SearchResultActivity;
import com.torvivik.home.view.MainTabView;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.router.RouteBuilder;
import com.torvivik.router.target.PathTarget;
import com.torvivik.statistic.StatisticAgent;
import com.torvivik.update.UpdateChecker;
import com.torvivik.taglist.ClassifyFragment;
import com.torvivik.user.UserFragment;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UnionHelper;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.util.ClipboardUtils;
import com.torvivik.util.EventBusUtil;
import com.torvivik.image.ImageLoader;
import com.torvivik.util.NetworkUtils2;
import com.torvivik.util.RouterHelper;
import com.torvivik.common.SharedPrefs;
import com.torvivik.util.StatusBarUtil;
import com.torvivik.view.TwoButtonDialog;
import com.torvivik.view.LoadingDialog2;
import com.torvivik.view.OneButtonDialog;
import com.torvivik.view.popwindow.AnchorPopupWindow;
import com.torvivik.webview.WebViewActivity;
import com.torvivik.xqTask.XQTaskFragment;
import com.torvivik.statistic.WlbStatisticHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * des:主页面
 */

@Route(path = RouterHelper.MAIN_PATH)
public class MainActivity extends BaseFragmentActivity {
    private FragmentManager fragmentManager;
    /**
     * The fragment now shown. switchTab compares against it to skip a redundant transaction, and
     * isUserShowing and isRecommendShowing test against it.
     */
    private BaseFragment currentFragment;
    /**
     * While this dialog is showing, checkClipboardSearch offers no search prompt.
     */
    private OneButtonDialog refreshTokenDialog;
    private LoadingDialog2 loadingDialog;
    private MainTabView mainTabView;
    /**
     * 上一次按下返回键的当前系统时间
     */
    private long lastBackPressTime = 0L;
    private HomeFragment homeFragment;
    private UserFragment mineFragment;
    private BaseFragment taskFragment;
    private BaseFragment earnFragment;
    private BaseFragment classifyFragment;
    private TwoButtonDialog searchDialog;
    /**
     * Kept as a field because the search dialog's cancel and confirm callbacks read it after
     * checkClipboardSearch returns.
     */
    private String clipboardText;
    private static final int MSG_REFRESH_TOKEN = 1;
    private LinearLayout webTaskEntrance;
    private AnchorPopupWindow bubblePopup;
    private Bubble bubble;
    private ImageView tabIcon;
    /**
     * Set when the bubble popup is dismissed. showBubblePopup does nothing while it is true, until
     * the bubble timer's end resets it.
     */
    private boolean bubbleDismissed;
    private CountDownTimer bubbleTimer;
    /**
     * Static, so it holds the last value startWithTask set for the whole process, not per activity
     * instance.
     */
    public static boolean fromNotification = false;

    public static void start(Context context) {
        // Starts the activity with no extras, so onCreate shows the home tab and routes nothing.
        ActivityUtils.startActivity(context, MainActivity.class);
    }

    /**
     * 启动MainActivity并携带Action
     */
    public static void startWithAction(Context context, String action) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            // Tab 1 makes onNewIntent switch to the home fragment when the activity already
            // exists.
            intent.putExtra(Constants.IntentKey.TAB, 1); // 默认显示首页
            intent.putExtra(Constants.IntentKey.ACTION, action);
            // NEW_TASK lets a non-activity context, such as a service or receiver, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 启动MainActivity并携带任务信息
     */
    public static void startWithTask(Context context, String type, String adid, String page, String name, boolean state) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(Constants.IntentKey.TAB, 1);
            // The ACTION, TASK_TYPE, URL and TITLE extras are what handleLaunchIntent reads to
            // decide whether to open a WebView.
            intent.putExtra(Constants.IntentKey.ACTION, type);
            intent.putExtra(Constants.IntentKey.TASK_TYPE, adid);
            intent.putExtra(Constants.IntentKey.URL, page);
            intent.putExtra(Constants.IntentKey.TITLE, name);
            intent.putExtra(Constants.IntentKey.FROM_NOTIFICATION, state);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fromNotification = state;
            context.startActivity(intent);
        }
    }

    /**
     * 启动MainActivity并直接跳转到"我的"Tab
     */
    public static void startWithMineTab(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            // onNewIntent and initWindow both map tab 2 to the user fragment.
            intent.putExtra(Constants.IntentKey.TAB, 2); // 2 = 我的Tab
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Arrives 5 s after checkTokenExpiry started a refresh. If the refresh has not completed
        // by then, the loading dialog is closed and the retry dialog is shown.
        if (msg.what == MSG_REFRESH_TOKEN) {
            hideLoadingDialog();
            if (!UserHelper.getInstance().isRefreshed()) {
                showRefreshFailedDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the system from restoring
        // old fragments. This matters because the tab fields start null and switchTab would add
        // fresh copies over them.
        removeFragmentState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.root));
        initViews();
        setupListeners();
        initFragments();
        initWindow();
        // The token check, update check and location request run before the intent's extras are
        // acted on. handleLaunchIntent and routeOnward may each start another activity on top.
        checkTokenExpiry();
        checkUpdate();
        requestLocation(this);
        handleLaunchIntent(getIntent());
        routeOnward(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // 退出标志
            if (intent.getBooleanExtra("exit_app", false)) {
                finish();
                return;
            }
            // 处理Tab切换
            int launchTab = intent.getIntExtra(Constants.IntentKey.TAB, 0);
            if (launchTab == 1) {
                switchTab(BottomItem.TAB_TYPE_HOME_FRAGMENT); // 首页
            } else if (launchTab == 2) {
                switchTab(BottomItem.TAB_TYPE_USER_FRAGMENT); // 我的
            }
            String action = intent.getStringExtra(Constants.IntentKey.ACTION);
            // Only ACTION_JUMP intents reach handleLaunchIntent here, so other new intents skip
            // both the WebView jump and tryAutoLogin.
            if (Constants.IntentKey.ACTION_JUMP.equals(action)) {
                handleLaunchIntent(intent);
            }
            routeOnward(intent);
        }
    }

    /**
     * 处理启动时携带的跳转任务
     */
    private void handleLaunchIntent(Intent intent) {
        // A jump with adid "task" opens the WebView. Any other open, from a notification or not,
        // tries the silent union login.
        if (intent == null) {
            return;
        }

        // All four extras may be null. The equals calls are made on constants, so a null extra
        // simply fails the match.
        String actionString = intent.getStringExtra(Constants.IntentKey.ACTION);
        String adid = intent.getStringExtra(Constants.IntentKey.TASK_TYPE);
        String page = intent.getStringExtra(Constants.IntentKey.URL);
        String name = intent.getStringExtra(Constants.IntentKey.TITLE);

        if (Constants.IntentKey.ACTION_JUMP.equals(actionString) && "task".equals(adid)) {
            // 打开WebView任务页
            WebViewActivity.start(this, name, page, true, actionString);
        } else {
            UnionHelper.tryAutoLogin();
        }
    }

    /**
     * A push or link for another page comes here first (PushRouter): the page's route under
     * PATH with its extras under BUNDLE, opened on top. Its task tab (3) carries the task page's
     * web bundle, opened as a "task" jump opens it.
     */
    private void routeOnward(Intent intent) {
        // Receives onCreate's getIntent() or the non-null intent from onNewIntent.
        String path = intent.getStringExtra(Constants.IntentKey.PATH);
        Bundle bundle = intent.getBundleExtra(Constants.IntentKey.BUNDLE);
        if (!TextUtils.isEmpty(path)) {
            // A path takes priority. When one is present, the tab-3 web bundle below is not
            // opened.
            RouteBuilder builder = RouteBuilder.onTrim().withTarget(new PathTarget(path));
            if (bundle != null) {
                builder.withExtras(bundle);
            }
            // The login requirement is carried over only when the extra is exactly VALUE_ONE.
            if (RouterHelper.VALUE_ONE.equals(intent.getStringExtra(RouterHelper.KEY_NEED_LOGIN))) {
                builder.withString(RouterHelper.KEY_NEED_LOGIN, RouterHelper.VALUE_ONE);
            }
            RouterHelper.navigate(this, builder);
        } else if (bundle != null && intent.getIntExtra(Constants.IntentKey.TAB, 0) == 3) {
            WebViewActivity.start(this, bundle.getString("webview_title"), bundle.getString("webview_url"),
                    true, Constants.IntentKey.ACTION_JUMP);
        }
    }

    /** The mine tab is the one shown. */
    public boolean isUserShowing() {
        // Both this and isRecommendShowing compare references, so each is false before any tab has
        // been shown and after onDestroy clears the fields.
        return currentFragment != null && currentFragment == mineFragment;
    }

    /** The home (recommend) tab is the one shown. */
    public boolean isRecommendShowing() {
        return currentFragment != null && currentFragment == homeFragment;
    }
//===========================================================================================

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the window returns to full screen after dialogs or other
        // activities.
        StatusBarUtil.makeWindowFullScreen(getWindow());
        checkClipboardSearch();
        // The timer is only restarted when the pending flag was set, and restartBubbleTimer checks
        // the flag again itself.
        if (SharedPrefs.getBoolean(Constants.Config.KEY_BUBBLE_PENDING, false)) {
            restartBubbleTimer();
        }
        // Bubble data is fetched again on every resume, so the icon and the gold amount follow the
        // server.
        loadBubble();
    }

    private void restartBubbleTimer() {
        if (SharedPrefs.getBoolean(Constants.Config.KEY_BUBBLE_PENDING, false)) {
            if (bubblePopup != null && bubblePopup.isShowing()) {
                bubblePopup.dismiss();
            }
            // Clearing the flag means the next resume does not restart the timer unless the flag
            // is set again.
            SharedPrefs.putBoolean(Constants.Config.KEY_BUBBLE_PENDING, false);
            if (bubbleTimer != null) {
                bubbleTimer.cancel();
                bubbleTimer = null;
            }
            // A 120 s timer ticking every 500 ms. Only a tick with under 1000 ms left acts, so the
            // popup is tried about two minutes after the start. More than one such tick can occur,
            // and showBubblePopup returns early when a popup is already showing.
            bubbleTimer = new CountDownTimer(120 * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished < 1000) {
                        // Resetting the flag lets a popup the user closed earlier appear again at
                        // the end of this timer.
                        bubbleDismissed = false;
                        showBubblePopup();
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            bubbleTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears the pending flag and stops the timer, so no popup is scheduled
        // while the activity is paused.
        SharedPrefs.putBoolean(Constants.Config.KEY_BUBBLE_PENDING, false);
        if (bubbleTimer != null) {
            bubbleTimer.cancel();
            bubbleTimer = null;
        }
    }

    @RequiresApi(api = 19)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in setupListeners, so events stop reaching a destroyed
        // activity.
        EventBusUtil.unregister(this);
        homeFragment = null;
        mineFragment = null;
        currentFragment = null;
    }

    public void initViews() {
        mainTabView = (MainTabView) findViewById(R.id.v_main_tab);
        webTaskEntrance = (LinearLayout) findViewById(R.id.lv_gowebtask);
        tabIcon = (ImageView) findViewById(R.id.iv_tab_iv);
    }

    private void setupListeners() {
        EventBusUtil.register(this);
        // A tab click runs the same switchTab that intents use.
        mainTabView.setOnTabClickListener(index -> switchTab(index));
        webTaskEntrance.setOnClickListener(v -> {
            // A click does something only after loadBubble has stored a bubble with an image URL.
            // The click is then handed to openWebTask through EventBus.
            if (bubble != null && !TextUtils.isEmpty(bubble.getImg())) {
                WlbStatisticHelper.onEvent("xqrw_27");
                EventBusUtil.postEvent(new ClickWebTaskEntranceEvent());
            }
        });
    }

    private void initFragments() {
        // Starting from null makes the first switchTab add its fragment without hiding anything.
        currentFragment = null;
        fragmentManager = getSupportFragmentManager();
    }

    private void initWindow() {
        // Translucent format is set before initWindow shows the first tab.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A start for the mine tab (startWithMineTab, a push) opens on it; any other on home.
        switchTab(getIntent().getIntExtra(Constants.IntentKey.TAB, 1) == 2 ? BottomItem.TAB_TYPE_USER_FRAGMENT : BottomItem.TAB_TYPE_HOME_FRAGMENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealRefreshTokenSuccess(RefreshTokenSuccessEvent event) {
        hideLoadingDialog();
    }

    private void checkTokenExpiry() {
        // This runs only for a logged-in user whose token has not already been refreshed in this
        // session.
        if (UserHelper.getInstance().isLoggedIn() && !UserHelper.getInstance().isRefreshed()) {
            long tokenTime = UserHelper.getInstance().getLoginInfo().getTokenTime();
            long currentTime = System.currentTimeMillis();
            // 超过 24 小时视为 token 失效
            long tokenExpireInterval = 24 * 60 * 60 * 1000L;
            // For example, a token from 25 h ago gives 90,000,000 ms, which is more than
            // 86,400,000, so a refresh starts. A tokenTime of 0 or less never triggers one.
            if (tokenTime > 0 && currentTime - tokenTime > tokenExpireInterval) {
                showLoadingDialog();
                refreshToken();
                // The timeout is queued after the request starts. Each failure path removes it, so
                // its handler only acts when no reply has settled the state.
                sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, 5000L);
            }
        }
    }

    private void refreshToken() {
        // If a refresh already succeeded, the dialog and the pending timeout are cleared at once.
        if (UserHelper.getInstance().isRefreshed()) {
            hideLoadingDialog();
            removeMessages(MSG_REFRESH_TOKEN);
        } else if (HttpUtils.isNetworkAvailable()) {
            // A refresh already in flight is not duplicated. Its own callback, or the timeout,
            // closes the dialog.
            if (!UserHelper.getInstance().isRefreshing()) {
                UserHelper.getInstance().refreshToken(new BaseJsonCallback<CommonResponse<TokenData>>() {
                    @Override
                    public void onSuccessResult(CommonResponse<TokenData> result) {
                        handleTokenResponse(result);
                    }

                    // Every failure, no reply included, comes here. The timeout is removed because
                    // this branch already hides loading and shows the failure dialog itself.
                    @Override
                    public void onErrorResponse(int errorCode, String msg) {
                        UserHelper.getInstance().setRefreshState(UserHelper.STATE_IDLE);
                        removeMessages(MSG_REFRESH_TOKEN);
                        hideLoadingDialog();
                        showRefreshFailedDialog();
                    }

                    public void handleTokenResponse(CommonResponse<TokenData> response) {
                        // Success needs a non-null response, code 200 and data. Anything else
                        // leaves the state unrefreshed and falls to the failure branch below.
                        if (response != null && response.getCode() == 200 && response.getData() != null) {
                            UserHelper.getInstance().setRefreshState(UserHelper.STATE_REFRESHED);
                            TokenData tokenData = response.getData();
                            UserHelper.getInstance().onTokenRefreshed(tokenData.getToken());
                        }
                        hideLoadingDialog();
                        if (UserHelper.getInstance().isRefreshed()) {
                            // After a good refresh the clipboard check runs again, because it is
                            // skipped while the refresh dialog is up.
                            checkClipboardSearch();
                        } else {
                            UserHelper.getInstance().setRefreshState(UserHelper.STATE_IDLE);
                            removeMessages(MSG_REFRESH_TOKEN);
                            showRefreshFailedDialog();
                        }
                    }
                });
            }
        }
    }

    private void showRefreshFailedDialog() {
        // A new dialog is made on each call, and the field keeps the latest one for
        // checkClipboardSearch's isShowing test.
        refreshTokenDialog = OneButtonDialog.create(this);
        refreshTokenDialog.setCanceledOnTouchOutside(false);
        refreshTokenDialog.setCancelable(false);
        refreshTokenDialog.setContent(R.string.refresh_token_failed)
                .setConfirmText(R.string.refresh_retry)
                .setButtonListener(dialog -> {
                    dialog.dismiss();
                    // Retry runs checkTokenExpiry again, which re-checks the login state and token
                    // age before refreshing.
                    checkTokenExpiry();
                });
        refreshTokenDialog.setOnShowListener(dialog -> StatisticAgent.onEvent("refresh_token_timeout",
                ActivityTracker.getApplication()));
        refreshTokenDialog.show();
    }

    private void showLoadingDialog() {
        // Each call makes a new loading dialog. hideLoadingDialog dismisses only the one the field
        // holds last.
        loadingDialog = LoadingDialog2.create(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void checkClipboardSearch() {
        // The counter in preferences goes up on every call. When it was 0, the call returns, so
        // the clipboard is read only from the second call onward, counted across launches.
        int checkCount = SharedPrefs.getInt("check_clipbord_count", 0);
        SharedPrefs.putInt("check_clipbord_count", checkCount + 1);
        if (checkCount < 1) {
            return;
        }
        if (refreshTokenDialog != null && refreshTokenDialog.isShowing()) {
            return;
        }
        CharSequence clipboardContent = ClipboardUtils.getText(MainActivity.this);
        // Nothing is offered when the clipboard matches the stored invitation code.
        if (clipboardContent == null || TextUtils.equals(SharedPrefs.getString("invitation_code"), clipboardContent)) {
            return;
        }

        // Trims, then removes every space, so " ab c " becomes "abc".
        clipboardText = clipboardContent.toString().trim().replace(" ", "");
        // Skips empty text, text over 60 characters, and text starting with "https", such as a
        // pasted link.
        if (clipboardText.length() == 0 || clipboardText.length() > 60 ||
                (clipboardText.length() >= 5 &&
                        clipboardText.substring(0, 5).equals("https"))) {
            return;
        }

        // Text the user cancelled before is not offered again.
        if (TextUtils.equals(clipboardText, SharedPrefs.getString("last_cancel_search_content", null))) {
            return;
        }

        if (searchDialog != null && searchDialog.isShowing()) {
            return;
        }

        searchDialog = TwoButtonDialog.create(MainActivity.this);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setTitleText(getString(R.string.home_search_dialog_title));
        searchDialog.setContent(clipboardText)
                .setConfirmText(R.string.search)
                .setConfirmTextColor(getResources().getColor(R.color.dialog_search_btn_color))
                .setButtonListener(new TwoButtonDialog.ButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        StatisticAgent.onEvent("auto_search_cancel_click", ActivityTracker.getApplication());
                        // Remembers the cancelled text for the check above.
                        SharedPrefs.putString("last_cancel_search_content", clipboardText);
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        dialog.dismiss();
                        // Clearing the clipboard keeps the same text from being offered again on
                        // the next resume.
                        ClipboardUtils.clearText(MainActivity.this.context);
                        StatisticAgent.onEventWithLabel("auto_search_enter_click", clipboardText, ActivityTracker.getApplication());
                        SearchResultActivity.start(MainActivity.this.context, clipboardText, 1, null, null);
                    }
                });
        searchDialog.show();
    }

            /**
             * 切换Tab
             */
            private void switchTab(int tabIndex) {
                // Each tab's fragment is created once and reused. "My" refreshes its data on every
                // selection, even when it is already shown. The classify tab is 5; the task (3) and earn (6) tabs exist
                // only when the config shows them; any other index does nothing.
                BaseFragment targetFragment = null;

                switch (tabIndex) {
                    case BottomItem.TAB_TYPE_HOME_FRAGMENT:  // 首页
                        if (homeFragment == null) {
                            homeFragment = new HomeFragment();
                        }
                        targetFragment = homeFragment;
                        break;

                    case BottomItem.TAB_TYPE_USER_FRAGMENT:  // 我的
                        if (mineFragment == null) {
                            mineFragment = new UserFragment();
                        }
                        // The user tab reloads its data on every selection, even when it is the
                        // tab already shown.
                        mineFragment.refreshData();
                        targetFragment = mineFragment;
                        break;

                    case BottomItem.TAB_TYPE_CLASSIFY:
                        if (classifyFragment == null) {
                            classifyFragment = new ClassifyFragment();
                        }
                        targetFragment = classifyFragment;
                        break;

                    case BottomItem.TAB_TYPE_XQ_TASK:
                        if (taskFragment == null) {
                            // The task fragment gets the task list URL and title from when it is
                            // first built. Later changes in TaskManager do not reach this
                            // instance.
                            taskFragment = XQTaskFragment.Companion.instance(TaskManager.getInstance().getTaskListUrl(),
                                    TaskManager.getInstance().getTaskListTitle());
                        }
                        targetFragment = taskFragment;
                        break;

                    case BottomItem.TAB_TYPE_EARN:
                        if (earnFragment == null) {
                            earnFragment = new EarnFragment();
                        }
                        targetFragment = earnFragment;
                        break;
                }

                // An index no case matches leaves targetFragment null, so neither the tab bar nor
                // the fragments change.
                if (targetFragment != null) {
                    // 更新标签栏
                    mainTabView.selectTab(tabIndex);

                    // 切换Fragment显示
                    if (targetFragment != null && currentFragment != targetFragment) {
                        try {
                            FragmentTransaction ft = fragmentManager.beginTransaction();

                            // 隐藏当前Fragment
                            if (currentFragment != null) {
                                // Other tabs are hidden, not removed, so their fragments keep
                                // their views and state between switches.
                                ft.hide(currentFragment);
                            }

                            // 显示目标Fragment
                            if (targetFragment.isAdded()) {
                                ft.show(targetFragment);
                            } else {
                                // A fragment is added into R.id.root the first time it is shown
                                // and only shown after that.
                                ft.add(R.id.root, targetFragment);
                            }
                            // Allowing state loss lets a switch from onNewIntent commit even after
                            // the instance state was saved, instead of throwing.
                            ft.commitAllowingStateLoss();

                            // 更新当前Fragment引用
                            currentFragment = targetFragment;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            protected void removeFragmentState(Bundle savedInstanceState) {
                if (savedInstanceState != null) {
                    // These are the support and platform keys under which saved fragments are
                    // kept.
                    savedInstanceState.remove("android:support:fragments");
                    savedInstanceState.remove("android:fragments");
                }
            }

            private void checkUpdate() {
                if (NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
                    // The check runs only with a network. It is automatic, with no toast or
                    // loading indicator.
                    UpdateChecker
                            .getInstance()
                            .setAutoCheck(true)
                            .setShowToast(false).setShowLoading(false)
                            .check(ActivityTracker.getApplication());
                }
            }

            private void requestLocation(Context context) {
                WlbStatisticHelper.requestLocation(context);
            }


            @Override
            public void onBackPressed() {
                // Back does nothing while no fragment has been shown.
                if (currentFragment != null) {
                    handleBackPress();
                }
            }

            /**
             * 处理返回键，双击退出应用
             */
            private void handleBackPress() {
                // The first press shows a hint and records the time. A second press within
                // EXIT_INTERVAL finishes this activity and starts CleanLeakActivity.
                if ((System.currentTimeMillis() - lastBackPressTime) > Constants.Config.EXIT_INTERVAL) {
                    showToast(R.string.exit_app_hint);
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    ActivityUtils.startActivity(this,CleanLeakActivity.class);
                }
            }

            //===========================气泡弹窗===============================
            private void loadBubble() {
                ServerApi.getTaskBubble(new BaseJsonCallback<CommonResponse<Bubble>>() {
                    @Override
                    public void onSuccessResult(CommonResponse<Bubble> response) {
                        if (response != null
                                && response.getData() != null
                                && response.getCode() == 200) {
                            // The tab icon is replaced only when the bubble has an image URL. The
                            // bubble itself is stored either way.
                            if (!TextUtils.isEmpty(response.getData().getImg())) {
                                ImageLoader.display((SimpleDraweeView) tabIcon, response.getData().getImg());
                            }
                            // Only a successful reply replaces the bubble. On error the previous
                            // one stays in use.
                            bubble = response.getData();
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String message) {
                    }
                });
            }

            private void showBubblePopup() {
                // The popup needs the entrance enabled, tasks available, a bubble worth more than
                // 50 gold, and no dismissal since the timer last reset the flag.
                if (isWebTaskOpen()) {
                    if (isTaskAvailable()
                            && bubble != null
                            && Integer.parseInt(bubble.getGold()) > 50
                            && !bubbleDismissed) {
                        if (bubblePopup != null && bubblePopup.isShowing()) {
                            return;
                        }
                        bubblePopup = new AnchorPopupWindow(this);
                        View view = LayoutInflater.from(this).inflate(R.layout.popup_hubble_view, null);
                        TextView descText = (TextView) view.findViewById(R.id.tv_desc);
                        TextView goldText = (TextView) view.findViewById(R.id.tv_gold);
                        LinearLayout bubbyLayout = (LinearLayout) view.findViewById(R.id.lv_bubby);
                        descText.setText(bubble.getDesc());
                        goldText.setText(bubble.getGold() + "金币");
                        bubbyLayout.setOnClickListener(v -> {
                            EventBusUtil.postEvent(new ClickWebTaskEntranceEvent());
                            // Dismissing here triggers the listener below, which blocks further
                            // popups until bubbleDismissed is reset.
                            bubblePopup.dismiss();
                        });
                        bubblePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                bubbleDismissed = true;
                            }
                        });
                        bubblePopup.setContent(view);
                        // The popup appears 1 s later, anchored to the top of the web task
                        // entrance. The statistics event is sent at the moment it shows.
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WlbStatisticHelper.onEvent("xqrw_32");
                                bubblePopup.showAtGravityWithOffset(webTaskEntrance, Gravity.TOP, 0.0F);
                            }
                        }, 1000L);
                    }
                }
            }

            /**
             * The web task entrance is on unless the config's "starBanner" switch is "0"
             * (InitConfigService stores it as TaskManager's taskInited).
             */
            private boolean isWebTaskOpen() {
                return !TaskManager.getInstance().isTaskInited();
            }

            /**
             * Tasks count for a user with a bound star pass while the config's "star" switch
             * doesn't turn them off (TaskManager enabled), as TaskHelper reports them.
             */
            private boolean isTaskAvailable() {
                return UserHelper.getInstance().isStarPassBound() && !TaskManager.getInstance().isEnabled();
            }
//===========================气泡弹窗===============================

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void openWebTask(ClickWebTaskEntranceEvent event) {
                // Both the entrance click and the bubble click end here, opening the task list
                // page with TaskManager's current title and URL.
                WebViewActivity.launchPage(this, TaskManager.getInstance().getTaskListTitle(),
                        TaskManager.getInstance().getTaskListUrl());
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void finishSelf(ForceCancelEvent event) {
                // A ForceCancelEvent closes this activity from anywhere in the app.
                finish();
            }

            /**
             * Type 1 (login) passes phone and pass id to statistics. Type 2 (logout) clears the
             * statistics user and removes this app's union account. Both reset the task state,
             * which belonged to the user before.
             */
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void dealUpdateUserInfoEvent(UpdateUserInfoEvent event) {
                if (event != null) {
                    if (event.getUpdateType() == UpdateUserInfoEvent.LOGIN) {
                        LoginInfo info = UserHelper.getInstance().getLoginInfo();
                        if (info != null) {
                            WlbStatisticHelper.setUserInfo(this, info.getPhone(), info.getPassId());
                        }
                        TaskManager.getInstance().resetTaskState(true);

                    } else if (event.getUpdateType() == UpdateUserInfoEvent.LOGOUT) {
                        TaskManager.getInstance().resetTaskState(true);
                        WlbStatisticHelper.setUserInfo(this, "", "");
                        UnionHelper.removeAccount();
                    }
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void dealTokenDataUpdate(UpdateTokenTypeEvent event) {
                // A change in token type reloads the bubble, since its data depends on the user's
                // token.
                loadBubble();
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void showWebTask(ShowWebTaskEntranceEvent event) {
                if (event != null) {
                    // The entrance shows only when the event asks for it and the entrance is
                    // enabled. Otherwise it becomes INVISIBLE, which keeps its space in the
                    // layout.
                    if (event.isShowBottomTaskWeb() && isWebTaskOpen()) {
                        webTaskEntrance.setVisibility(View.VISIBLE);
                    } else {
                        webTaskEntrance.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
