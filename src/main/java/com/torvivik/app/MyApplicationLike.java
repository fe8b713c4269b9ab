/*
 * Holds the app's lifecycle logic, which runs through the patch loader's application-like
 * delegate. When the base context is attached, it installs multidex, stores the Application in
 * shared holders and installs the patch loader. onCreate then splits on process type. The main
 * process starts AppStarter's async work, runs a long chain of synchronous SDK setups and finally
 * blocks in AppStarter.warmUp. Other processes set up only statistics and push. The connectivity
 * receiver registered in the main process is unregistered in onTerminate.
 */
package com.torvivik.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvalor.sdk.FeedbackManager;
import com.github.moduth.blockcanary.BlockCanary;
import com.jd.jdsdk.JDSdkWrapper;
import com.zensanor.permissionlibrary.PermissionManager;
import com.galdetix.magician.entry.DefaultApplicationLike;
import com.galdetix.magician.listener.SimplePatchListener;
import com.galdetix.magician.loader.api.MagicianCompat;
import com.galdetix.magician.reporter.SimpleLoadReporter;
import com.galdetix.magician.tinker.TinkerInstaller;
import com.secsdk.core.SecSdkConfig;
import com.squareup.leakcanary.LeakCanary;
import com.torvivik.R;
import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.CommonProfile;
import com.torvivik.common.PackageUtils2;
import com.torvivik.common.log.Logger;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.hotfix.HotFixManager;
import com.torvivik.hotfix.patch.HotFixReporter;
import com.torvivik.hotfix.service.HotFixInstallResultService;
import com.torvivik.api.HttpUtils;
import com.torvivik.os.ActivityTracker;
import com.torvivik.os.crash.CrashHandler;
import com.torvivik.push.PushManager;
import com.torvivik.sdknet.NetCallback;
import com.torvivik.sdknet.SdkNet;
import com.torvivik.sdknet.crypto.SecUrlCodec;
import com.torvivik.statistic.AppContextHolder;
import com.torvivik.statistic.StatisticAgent;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.update.UpdateManager2;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.ProcessUtils;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

public class MyApplicationLike extends DefaultApplicationLike {

    /**
     * Set in init from getApplication and null before onCreate, which is why the receiver and
     * feedback steps check it.
     */
    private Application mApplication;
    /**
     * Created and registered only in the main process and null elsewhere, so onTerminate checks it
     * before unregistering.
     */
    private NetworkStatusReceiver mNetworkStatusReceiver;

    public MyApplicationLike(Application application,
                             int tinkerFlags,
                             boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime,
                             long applicationStartMillisTime,
                             Intent tinkerResultIntent) {
        super(application,
                tinkerFlags,
                tinkerLoadVerifyFlag,
                applicationStartElapsedTime,
                applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed first so that classes in secondary dex files can load for the
        // steps after it.
        MultiDex.install(base);
        // The holders are filled before installTinker, whose reporters and listener read
        // ActivityTracker.getApplication().
        injectAppUtils();
        installTinker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        mApplication = getApplication();
        // The process check reads the Application stored in ActivityTracker during
        // onBaseContextAttached.
        if (ProcessUtils.isMainProcess(ActivityTracker.getApplication())) {
            mainProcessInit();
        } else {
            otherProcessInit();
        }
    }

    private void mainProcessInit() {
        long start = System.currentTimeMillis();
        // Queued first so the pool task runs alongside every synchronous step below.
        AppStarter.initAsync(mApplication);
        initDaemonSo();
        SecUrlCodec.init();
        initTaskManager();
        initLeakcanary();
        initBlockcanary();
        ActivityTracker.getInstance().init();
        initUMStatistics();
        initPush();
        initYdwlb();
        initCrashHandler();
        UpdateManager2.INSTANCE.init(mApplication, false, "YOUR_UPDATE_APP_KEY");
        initNet();
        // initYdwlb has already stored the manifest channel through injectPackageData, so both
        // hot-fix calls see that channel.
        String channel = PackageUtils2.getChannel();
        HotFixManager.initStatistic(mApplication, channel);
        HotFixManager.checkPatch(channel);
        JDSdkWrapper.Companion.init(mApplication);
        // Times only the synchronous steps up to here; the async group logs its own time under the
        // same tag.
        Logger.log(AppStarter.LAUNCH_TIME_TAG, "app-sync-launch-take:" + (System.currentTimeMillis() -
                start));
        dynamicsRegisterReceiver();
        initMessageBoard();
        initPermissionSdk();
        // Last step: blocks the main thread until AppStarter's locked group finishes, so onCreate
        // does not return before SDK, image, router and union setup are done.
        AppStarter.warmUp();
    }

    private void openStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    /**
     * A load failure, including an Error such as a missing library, is printed and swallowed. If
     * the first load throws, the second is not attempted.
     */
    private void initDaemonSo() {
        try {
            SecSdkConfig.loadSo(CommonProfile.Companion.getContext(), "daemon_api20-mk-2345");
            SecSdkConfig.loadSo(CommonProfile.Companion.getContext(), "daemon_api21-mk-2345");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Non-main processes get only statistics and push; they never call AppStarter, so nothing here
     * waits on warmUp.
     */
    private void otherProcessInit() {
        initUMStatistics();
        initPush();
        initYdwlb();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Runs before onCreate. It sets the shared Application that many later steps read, and leaves
     * AppContextHolder disabled.
     */
    private void injectAppUtils() {
        ActivityTracker.setApplication(getApplication());
        AppContextHolder.setContext(getApplication());
        AppContextHolder.setEnabled(false);
        initModuleBase();
    }

    private void initModuleBase() {
        CommonProfile.Companion.init(false, "com.torvivik",
                getApplication());
    }

    private void initTaskManager() {
        TaskManager.getInstance().setViewTime(System.currentTimeMillis());
    }

    /**
     * injectPackageData must run first, because the statistics init and configStatisticsVersion
     * read the channel and version values it stores. With no login info, a null pass id and a null
     * phone are passed.
     */
    private void initYdwlb() {
        injectPackageData();
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        WlbStatisticHelper.init(getApplication(), PackageUtils2.getChannel(), false,
                getPassId(loginInfo), getPhone(loginInfo));
        configStatisticsVersion();
    }

    private void injectPackageData() {
        // Version code and name come from the hot patch, not from the package manifest.
        int versionCode = MagicianCompat.getHotPatchVersionCode();
        String versionName = getPatchVersionName();
        PackageUtils2.setVersionCode(versionCode);
        PackageUtils2.setVersionName(versionName);
        // The fallback channel when the package carries none: the manifest's UMENG_CHANNEL.
        PackageUtils2.setChannel(PackageUtils2.getMetaDataChannel(getApplication()));
    }

    @Nullable
    private String getPhone(LoginInfo info) {
        return info == null ? null : info.getPhone();
    }

    @Nullable
    private String getPassId(LoginInfo info) {
        return info == null ? null : info.getPassId();
    }

    private void initBlockcanary() {
        BlockCanary.install(ActivityTracker.getApplication(), new AppBlockCanaryContext())
                .start();
    }

    private void initLeakcanary() {
        // Skipped inside LeakCanary's own analyzer process, so it installs only in the app's
        // process.
        if (!LeakCanary.isInAnalyzerProcess(ActivityTracker.getApplication()))
            LeakCanary.install(mApplication);
    }

    private void initNet() {
        // The callback supplies the token and sign key on demand. On session expiry it logs out
        // and posts a LOGOUT event only when a user is logged in.
        SdkNet.init(false, new NetCallback() {
            @org.jetbrains.annotations.Nullable
            @Override
            public String getToken() {
                return UserHelper.getInstance().getToken2();
            }

            @Override
            public void onSessionExpired() {
                if (UserHelper.getInstance().isLoggedIn()) {
                    UserHelper.getInstance().logout();
                    EventBusUtil.postEvent(new UpdateUserInfoEvent(UpdateUserInfoEvent.LOGOUT));
                }
            }

            @Override
            public void onRefreshToken() {
                UserHelper.getInstance().refreshToken();
            }


            @Override
            public String getSignKey() {
                return UserHelper.getInstance().getSignKey();
            }
        });
        HttpUtils.init(mApplication);
    }

    private void initUMStatistics() {
        StatisticAgent.init(ActivityTracker.getApplication(),
                PackageUtils2.getChannel(),
                "YOUR_UMENG_APP_KEY",
                "YOUR_UMENG_MESSAGE_SECRET");
        StatisticAgent.setDebugLog(false);
        StatisticAgent.enablePageAutoCollection();
    }

    private void initCrashHandler() {
        try {
            // Replaces the default handler for every thread in the process; a failure to set it is
            // printed and ignored.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void initPush() {
        PushManager.initPush(mApplication);
    }

    private void initARouter() {
        try {
            ARouter.init(mApplication);
        } catch (Exception e) {
            //ignore
        }
    }


    private void installTinker() {
        // Install results are delivered to HotFixInstallResultService; the reporters and listener
        // take the Application stored by injectAppUtils.
        TinkerInstaller.install(this,
                null,
                new SimpleLoadReporter(ActivityTracker.getApplication()),
                new HotFixReporter(ActivityTracker.getApplication()),
                new SimplePatchListener(ActivityTracker.getApplication()),
                HotFixInstallResultService.class);
    }

    private void configStatisticsVersion() {
        // Reads the version fields stored by injectPackageData, so this must run after it.
        WlbStatisticHelper.setVersionCode(ActivityTracker.getApplication(),
                PackageUtils2.getVersionCodeField());
        WlbStatisticHelper.setVersionName(ActivityTracker.getApplication(),
                PackageUtils2.getVersionNameField());
    }

    /**
     * Appends .hot to a non-empty patch name; for example, 1.2.0 becomes 1.2.0.hot. A null or
     * empty name is returned unchanged.
     */
    public String getPatchVersionName() {
        String patchVersionName = MagicianCompat.getHotPatchVersionName();
        if (!TextUtils.isEmpty(patchVersionName)) {
            patchVersionName = patchVersionName + ".hot";
        }
        return patchVersionName;
    }

    /**
     * 动态注册广播
     */
    private void dynamicsRegisterReceiver() {
        // Watches connectivity changes. If mApplication is null, the receiver is created but never
        // registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStatusReceiver = new NetworkStatusReceiver();
        if (mApplication != null) {
            mApplication.registerReceiver(mNetworkStatusReceiver, filter);
        }
    }

    private void initMessageBoard() {
        if (mApplication != null) {
            FeedbackManager.initFeedbackManager(mApplication, false);
        }
    }

    private void initPermissionSdk() {
        PermissionManager.setDebugMode(false);
        PermissionManager.init(mApplication);
        // A failure while reading the string, colour or drawable resources is printed and ignored.
        // Setters earlier in the chain have already been applied, and later ones are skipped.
        try {
            Resources resources = ActivityTracker.getApplication().getResources();
            PermissionManager.getPermissionCore()
                    .setDescribe(resources.getString(R.string.permission_inform_page_describe))
                    .setItemStrokeColor(ResourcesCompat.getColor(resources, R.color
                            .permission_item_stroke_color, null))
                    .setSize(22f)
                    .setButtonSolidColor(ResourcesCompat.getColor(resources, R.color
                            .permission_button_solid_color, null))
                    .setButtonStrokeColor(ResourcesCompat.getColor(resources, R.color
                            .permission_button_stroke_color, null))
                    .setShowImage(true)
                    .setTopImage(ResourcesCompat.getDrawable(ActivityTracker.getApplication()
                            .getResources(), R.drawable.impower_pop_image_top, null))
                    .setPrivacyText(ActivityTracker.getApplication().getResources().getString(R.string.permission_text_privacy));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

    @Override
    public void onTerminate() {
        // Both checks are needed, since other processes never create or register the receiver.
        if (mApplication != null && mNetworkStatusReceiver != null) {
            mApplication.unregisterReceiver(mNetworkStatusReceiver);
        }
        super.onTerminate();
    }
}
