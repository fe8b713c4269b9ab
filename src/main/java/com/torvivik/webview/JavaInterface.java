/*
 * Exposes methods to JavaScript in a WebView page through @JavascriptInterface. The page can read
 * login, version and device data, encrypt and decrypt payloads, record statistics, and trigger
 * native navigation, downloads, sharing and auth callbacks. WebView invokes these methods on its
 * own background thread. Methods that touch UI therefore post a Runnable through
 * ThreadUtils.executeOnMainThread and check hasDestoryed both before posting and inside the
 * Runnable, because destory() may run in between. The host Activity constructs the bridge with
 * itself and its WebView, may set a share listener, and calls destory() at teardown; download
 * methods share state through the SharedPrefs keys "download_data" and
 * AppConstants.IntentExtras.FILENAME.
 */
package com.torvivik.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvivik.R;
import com.torvivik.alibc.TaobaoAuthManager;
import com.torvivik.bean.BaseBanner;
import com.torvivik.bean.DownloadChange;
import com.torvivik.bean.GSQUser;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.bean.LoginInfo;
import com.torvivik.buycart.BuyCartWebViewActivity;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.DeviceUtils;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.PackageUtils2;
import com.torvivik.common.SharedPrefs;
import com.torvivik.config.AppConstants;
import com.torvivik.activity.MainActivity;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.login.LoginActivity;
import com.torvivik.login.RegisterActivity;
import com.torvivik.os.ActivityTracker;
import com.torvivik.push.PushRouter;
import com.torvivik.sdknet.crypto.SecUrlCodec;
import com.torvivik.search.SearchDataManager;
import com.torvivik.statistic.ThreadUtils;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.AppLauncher;
import com.torvivik.util.ClipboardUtils;
import com.torvivik.util.DownloadHelper;
import com.torvivik.util.FileUtils;
import com.torvivik.util.RouterHelper;
import com.torvivik.util.StorageUtil;
import com.torvivik.util.ToastUtil;
import com.torvivik.collect.TaskHelper;
import com.torvivik.collect.UserHelper;
import com.torvivik.collect.UnionHelper;
import com.torvivik.collect.TaskManager;
import com.torvivik.api.HttpUtils;

import java.io.File;
import java.util.HashMap;

public class JavaInterface {

    /**
     * Set once by destory() and never reset. Posted Runnables read it again on the main thread
     * because a bridge call may have been queued before teardown.
     */
    private boolean hasDestoryed = false;
    /**
     * Host activity; it becomes null after destory(), so posted work guards it with hasDestoryed
     * or ActivityUtils.isUnusable before use.
     */
    private Activity mActivity;
    private WebView mWebView;
    /**
     * State value written into the cached download record by checkDownloadState when the recorded
     * APK file is missing from disk.
     */
    private static final String NO_FILE = "0";
    /**
     * Values of the page's "action" field in doDownloadAction: DOWNLOAD always downloads, and
     * INSTALL installs an APK already on disk or otherwise downloads it.
     */
    private static final int DOWNLOAD = 1;
    private static final int INSTALL = 4;
    private WebViewShareListener mShareListener;
    /**
     * Created lazily on the first gotoTaobao call that carries a URL and reused afterwards;
     * destory() releases it.
     */
    private TaobaoAuthManager mAlibcHelper;

    /**
     * Only stores the references; nothing is registered with the WebView here.
     */
    public JavaInterface(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Optional; shareWithType and shareWithShareData do nothing while it is null.
     */
    public void setShareListener(WebViewShareListener shareListener) {
        mShareListener = shareListener;
    }

    /**
     * Returns UserHelper's getToken2 value directly on the bridge thread, with no destroyed check.
     */
    @JavascriptInterface
    public String getToken() {
        return UserHelper.getInstance().getToken2();
    }

    @JavascriptInterface
    public boolean isLogin() {
        return UserHelper.getInstance().isLoggedIn();
    }

    @JavascriptInterface
    public String getVersion() {
        return PackageUtils2.getVersionName();
    }

    /**
     * Builds JSON holding version name, version code, channel and network type, and reports an
     * empty network type as "disable". Any exception while building leaves the literal "{}", so
     * the page always receives parseable JSON.
     */
    @JavascriptInterface
    public String getCommonParams() {
        String result = "{}";
        try {
            JSONObject json = new JSONObject();
            json.put("versionName", PackageUtils2.getVersionName());
            json.put("versionCode", PackageUtils2.getVersionCode());
            json.put("channel", PackageUtils2.getChannel());
            String networkStatus = DeviceUtils.getNetworkType();
            json.put("networkStatus", TextUtils.isEmpty(networkStatus) ? "disable" : networkStatus);
            result = json.toJSONString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Ignores null or empty text. The value is remembered under "key_webview_copy_value" only when
     * the clipboard write reports success.
     */
    @JavascriptInterface
    public void copyText(String tao) {
        if (!TextUtils.isEmpty(tao)) {
            if (ClipboardUtils.copyText(ActivityTracker.getApplication(), tao)) {
                SharedPrefs.putString("key_webview_copy_value", tao);
            }
        }
    }

    /**
     * The installed-package check and the launch both run on the main thread. An empty name or an
     * uninstalled package does nothing, and the page gets no result either way.
     */
    @JavascriptInterface
    public void launchThirdApp(final String packageName) {
        if (hasDestoryed) return;
        if (!TextUtils.isEmpty(packageName)) {
            ThreadUtils.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasDestoryed) {
                        if (!TextUtils.isEmpty(packageName) && PackageUtils2.isPackageInstalled(ActivityTracker.getApplication(), packageName)) {
                            AppLauncher.launchApp(ActivityTracker.getApplication(), packageName);
                        }
                    }
                }
            });
        }
    }

    /**
     * Puts the page's parsed JSON under "extraParamJson" and the common request parameters under
     * "commonParamJson", then encrypts the whole object with the user's sign key. If text is null
     * or fails to parse, only the extra part is dropped; for example, input {"a":1} yields an
     * encrypted object with extraParamJson {"a":1} plus the common parameters.
     */
    @JavascriptInterface
    public String encode(String text) {
        JSONObject json = new JSONObject();
        if (text != null) {
            try {
                json.put("extraParamJson", JSON.parse(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject open = HttpUtils.buildCommonParams(ActivityTracker.getApplication());
        if (open != null) {
            json.put("commonParamJson", open);
        }
        String result = SecUrlCodec.encryptToUrl(json.toJSONString(), UserHelper.getInstance().getSignKey());
        return result;
    }

    /**
     * Inverse of encode, using the same sign key from UserHelper; the output of SecUrlCodec is
     * returned as is.
     */
    @JavascriptInterface
    public String decode(String string) {
        String result = SecUrlCodec.decryptFromUrl(string, UserHelper.getInstance().getSignKey());
        return result;
    }

    @JavascriptInterface
    public void sendEvent(String event) {
        WlbStatisticHelper.onEvent(event);
    }

    /**
     * Navigates to MainActivity with an empty action, started from the application context.
     */
    @JavascriptInterface
    public void goToMain() {
        if (hasDestoryed) return;
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!hasDestoryed) {
                    MainActivity.startWithAction(ActivityTracker.getApplication(), "");
                }
            }
        });
    }

    @JavascriptInterface
    public void goToUser() {
        if (hasDestoryed) return;
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!hasDestoryed) {
                    MainActivity.startWithMineTab(ActivityTracker.getApplication());
                }
            }
        });
    }

    /**
     * The toast and logoutAndNotify run immediately on the calling thread. Only starting
     * LoginActivity is posted, so the logout still takes effect if the bridge is destroyed before
     * the Runnable runs.
     */
    @JavascriptInterface
    public void logout(final String msg) {
        if (hasDestoryed) return;
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToast(ActivityTracker.getApplication(), msg);
        }
        UserHelper.getInstance().logoutAndNotify();
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!hasDestoryed) {
                    LoginActivity.start(ActivityTracker.getApplication());
                }
            }
        });
    }

    /**
     * Opens the dialer prefilled with "tel:" plus phone; it does not place the call. Nothing
     * happens when no activity resolves the DIAL intent, and NEW_TASK is required because the
     * start uses the application context.
     */
    @JavascriptInterface
    public void openServicetel(final String phone) {
        if (hasDestoryed) return;
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!hasDestoryed) {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                    if (ActivityTracker.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityTracker.getApplication().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns true as soon as the work is posted, so true means accepted, not completed. On the
     * main thread, a user without a bound star pass is sent to LoginActivity when no saved account
     * exists, or otherwise shown the union login dialog. Only a bound user reaches the switch, and
     * task ids not listed in it do nothing.
     */
    @JavascriptInterface
    public boolean goToTask(final int taskId, String extra) {
        if (hasDestoryed) return false;
        if (mActivity == null || mActivity.isFinishing())
            return false;
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (hasDestoryed) return;
                if (!UserHelper.getInstance().isStarPassBound()) {
                    if (UnionHelper.findLatestAccount(mActivity) == null) {
                        LoginActivity.start(mActivity);
                    } else {
                        WlbStatisticHelper.onEvent("xqrw_33");
                        UnionHelper.showLoginDialog(mActivity, 2, 0);
                    }
                    return;
                }
                // Cases 3 and 5 each set a different TaskManager flag, start MainActivity, and
                // then finish the current activity unless it already is MainActivity.
                switch (taskId) {
                    case 3:
                        WlbStatisticHelper.onEvent("xqrw_35");
                        TaskManager.getInstance().setPaused(true);
                        MainActivity.startWithAction(mActivity, "");
                        if (!(mActivity instanceof MainActivity))
                            mActivity.finish();
                        break;
                    // extra is treated as a URI and opened only when
                    // AppConstants.ThirdPartyConfig.PLANET_PACKAGE is installed; otherwise only an
                    // event is logged.
                    case -1: // 打开星球
                        if (UnionHelper.isPackageInstalled(ActivityTracker.getApplication(), AppConstants.ThirdPartyConfig.PLANET_PACKAGE)) {
                            UnionHelper.openUri(extra);
                        } else {
                            WlbStatisticHelper.onEvent("xqrw_26");
                        }
                        break;
                    // Opens only the first goods item from HomeDataCache. With no cached goods,
                    // the submitting flag is still set but no page opens.
                    case 6: // 查看商品详情
                        TaskManager.getInstance().setSubmitting(true);
                        WlbStatisticHelper.onEvent("xqrw_38");
                        GoodsData rawData = HomeDataCache.getInstance().getGoodsData();
                        if (rawData != null && rawData.getList() != null && rawData.getList().size() > 0) {
                            Goods goods = rawData.getList().get(0);
                            GoodsDetailActivity.startWithGoods(mActivity, goods, "task");
                        }
                        break;
                    case 5:
                        WlbStatisticHelper.onEvent("xqrw_36");
                        TaskManager.getInstance().setPendingSend(true);
                        MainActivity.startWithAction(mActivity, "");
                        if (!(mActivity instanceof MainActivity))
                            mActivity.finish();
                        break;
                    // Starts an implicit action intent carrying title, URL and type extras, and
                    // only if some activity resolves it, so a missing handler is skipped without
                    // error.
                    case 8:
                        WlbStatisticHelper.onEvent("xqrw_37");
                        TaskManager.getInstance().setBackground(true);
                        Intent intent = new Intent("com.torvivik.list");
                        intent.putExtra("data_title", mActivity.getString(R.string.today_fresh_goods));
                        intent.putExtra("data_url", "https://www.savings-app.example/index/goodsRec?type=2");
                        intent.putExtra("data_type", "xqrw");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            mActivity.startActivity(intent);
                        }
                        break;
                    case 9: // 新手视频
                        WebViewActivity.launchPage(mActivity, "新手视频", "https://www.savings-app.example/h5/v1/video.html");
                        break;
                }
            }
        });
        return true;
    }

    /**
     * Returns "{}" unless the star pass is bound and login info exists, so the page never receives
     * null.
     */
    @JavascriptInterface
    public String getLoginInfo() {
        if (UserHelper.getInstance().isStarPassBound()) {
            LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
            if (loginInfo != null) {
                return JSONObject.toJSONString(loginInfo);
            }
        }
        return "{}";
    }

    /**
     * Passes UnionHelper.openUri's result back to the page and logs the event only on success.
     */
    @JavascriptInterface
    public boolean goToWithdraw(String data) {
        if (UnionHelper.openUri(data)) {
            WlbStatisticHelper.onEvent("xqrw_34");
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public boolean goToMoreTask(String uri) {
        return UnionHelper.openUri(uri);
    }

    /**
     * The APK name is the text after the last "/" of "url"; for example, ".../files/a.apk" gives
     * "a.apk", and a URL with no slash yields the whole URL. "action" matters only when that name
     * equals the name saved under AppConstants.IntentExtras.FILENAME. In that case INSTALL
     * installs from the appDownload directory if the file exists and downloads otherwise, DOWNLOAD
     * downloads, and any other value does nothing. A different or missing name always starts a
     * download, and a missing "action" or unparsable data is caught and only printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @JavascriptInterface
    public void doDownloadAction(String data) {
        if (hasDestoryed) return;
        try {
            JSONObject json = JSON.parseObject(data);
            String apkName = null;
            String url = null;
            if (json.containsKey("url")) {
                url = json.getString("url");
                apkName = url.substring(url.lastIndexOf("/") + 1);
            }
            String xqApkName = SharedPrefs.getString(AppConstants.IntentExtras.FILENAME);
            if (!TextUtils.isEmpty(xqApkName) && xqApkName.equals(apkName)) {
                int action = json.getInteger("action");
                if (action == INSTALL) {
                    String filePath = StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "appDownload") + File.separator + xqApkName;
                    boolean exists = FileUtils.fileExists(filePath);
                    if (exists)
                        PackageUtils2.installApkFromPath(mActivity, filePath);
                    else {
                        startDownLoadXQ(data, json, url);
                    }
                } else if (action == DOWNLOAD) {
                    startDownLoadXQ(data, json, url);
                }
            } else {
                startDownLoadXQ(data, json, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 开始下载星球
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startDownLoadXQ(String data, JSONObject json, String url) {
        // Returns without downloading if data, json or url is empty. Otherwise the raw page JSON
        // is saved under "download_data" before the download starts, and that saved copy is what
        // checkDownloadState returns later. btnId and packageName are optional and passed as null
        // when absent.
        if (hasDestoryed) return;
        if (TextUtils.isEmpty(data) || json == null || TextUtils.isEmpty(url))
            return;
        SharedPrefs.putString("download_data", data);
        String btnId = null;
        String packageName = null;
        if (json.containsKey("btnId")) {
            btnId = json.getString("btnId");
        }
        if (json.containsKey("packageName")) {
            packageName = json.getString("packageName");
        }
        WlbStatisticHelper.onEvent("xqrw_25");
        DownloadHelper.startDownload(mActivity, url, btnId, packageName, mWebView);
    }


    /**
     * Returns "{}" when data does not parse or no APK name has been saved; otherwise it returns
     * the cached "download_data" string, even when the requested URL names a different file. If
     * the names match but the file is gone from appDownload, the cached record's state is first
     * rewritten to NO_FILE. For example, saved name "a.apk" with a request for ".../a.apk" whose
     * file was deleted returns the record with state "0".
     */
    @JavascriptInterface
    public String checkDownloadState(String data) {
        JSONObject json = null;
        try {
            json = JSON.parseObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null)
            return "{}";
        String apkName = null;
        if (json.containsKey("url")) {
            String url = json.getString("url");
            apkName = url.substring(url.lastIndexOf("/") + 1);
        }
        String xqApkName = SharedPrefs.getString(AppConstants.IntentExtras.FILENAME);
        if (!TextUtils.isEmpty(xqApkName)) {
            String filePath = StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "appDownload") + File.separator + xqApkName;
            if (xqApkName.equals(apkName) && !FileUtils.fileExists(filePath)) {
                DownloadChange cacheRes = JsonUtils.fromJson(SharedPrefs.getString("download_data"), DownloadChange.class);
                if (cacheRes != null) {
                    cacheRes.setState(NO_FILE);
                    SharedPrefs.putString("download_data", JSONObject.toJSONString(cacheRes));
                }
            }
            String allStr = SharedPrefs.getString("download_data");
            return allStr;
        }
        return "{}";
    }

    /**
     * Reports the task only when the host is a WebViewActivity that is not finishing. It runs on
     * the bridge thread and is not posted.
     */
    @JavascriptInterface
    public void finishTask(final int taskId) {
        if (hasDestoryed) return;
        if ((mActivity == null) || mActivity.isFinishing())
            return;
        if (mActivity instanceof WebViewActivity) {
            TaskHelper.sendOneTaskInfo((WebViewActivity) mActivity,
                    taskId);
        }

    }

    /**
     * Hands any non-empty URL to AppLauncher.openExternalUrl on the main thread.
     */
    @JavascriptInterface
    public void launchThirdAppWithUrl(final String url) {
        if (hasDestoryed) return;
        if (!TextUtils.isEmpty(url)) {
            ThreadUtils.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasDestoryed) {
                        if (!TextUtils.isEmpty(url)) {
                            AppLauncher.openExternalUrl(ActivityTracker.getApplication(), url);
                        }
                    }
                }
            });
        }
    }

    /**
     * params is JSON for a BaseBanner. The checks repeat on the main thread because the activity
     * may become unusable meanwhile, and params that do not map to a banner are ignored.
     */
    @JavascriptInterface
    public void goToBanner(final String params) {
        if (hasDestoryed) return;
        if (TextUtils.isEmpty(params) || ActivityUtils.isUnusable(mActivity)) return;
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!hasDestoryed) {
                    if (!TextUtils.isEmpty(params) && !ActivityUtils.isUnusable(mActivity)) {
                        BaseBanner banner = JsonUtils.fromJson(params, BaseBanner.class);
                        if (banner != null) {
                            banner.dealClick(mActivity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs a non-empty "taobaoUrl"; "hasCoupon" defaults to false when absent. Exceptions from
     * parsing or from the auth manager are swallowed without a message.
     */
    @JavascriptInterface
    public void gotoTaobao(final String params) {
        if (hasDestoryed) return;
        if (TextUtils.isEmpty(params) || ActivityUtils.isUnusable(mActivity)) return;
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!hasDestoryed) {
                    if (!TextUtils.isEmpty(params) && !ActivityUtils.isUnusable(mActivity)) {
                        try {
                            JSONObject json = JSON.parseObject(params);
                            if (json != null && json.containsKey("taobaoUrl")) {
                                String url = json.getString("taobaoUrl");
                                boolean hasCoupon = json.getBooleanValue("hasCoupon");
                                if (!TextUtils.isEmpty(url)) {
                                    if (mAlibcHelper == null) {
                                        mAlibcHelper = new TaobaoAuthManager(mActivity);
                                    }
                                    mAlibcHelper.loginAndOpen(url, hasCoupon);
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }


    /**
     * Opens RegisterActivity with "key_need_loginbtn" set to true.
     */
    @JavascriptInterface
    public void gotoRegister() {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_need_loginbtn", true);
            RegisterActivity.startWithParams(mActivity, params);
        });
    }

    /**
     * The type is forwarded unchanged. The listener is checked again inside the Runnable because
     * destory() clears it.
     */
    @JavascriptInterface
    public void shareWithType(int type) {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity) || mShareListener == null)
            return;
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity) || mShareListener == null)
                return;
            mShareListener.shareWithType(type);
        });
    }

    /**
     * Maps the page JSON to listener arguments: "content" becomes subTitle, shareType defaults to
     * 0 when absent, and other missing fields arrive as null. Parse failures are dropped without a
     * message.
     */
    @JavascriptInterface
    public void shareWithShareData(final String params) {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity) || TextUtils.isEmpty(params) || mShareListener == null)
            return;
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity))
                return;
            try {
                JSONObject json = JSON.parseObject(params);
                int shareType = 0;
                if (json.containsKey("shareType")) {
                    shareType = json.getIntValue("shareType");
                }
                String title = json.getString("title");
                String subTitle = json.getString("content");
                String icon = json.getString("icon");
                String url = json.getString("url");
                String statistic = json.getString("statistic");
                if (mShareListener != null) {
                    mShareListener.shareWithShareData(shareType, title, subTitle, icon, url, statistic);
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Finishes the host activity on the main thread if it is still usable.
     */
    @JavascriptInterface
    public void closeCurrentPage() {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity))
                return;
            mActivity.finish();
        });
    }

    /**
     * Reloads user info directly on the bridge thread without posting.
     */
    @JavascriptInterface
    public void rechargeProxySuccess() {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
        UserHelper.getInstance().reloadUserInfo();
    }

    /**
     * Runs without a destroyed check, so it answers even after destory().
     */
    @JavascriptInterface
    public boolean isAppInstalled(String packageName) {
        return PackageUtils2.isPackageInstalled(ActivityTracker.getApplication(), packageName);
    }

    /**
     * Ignored unless the host is a TBAuthWebViewActivity; param is passed unchanged to
     * onAuthSuccess on the main thread.
     */
    @JavascriptInterface
    public void tbAuthSuccess(String param) {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
        if (!(mActivity instanceof TBAuthWebViewActivity)) {
            return;
        }
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity))
                return;
            ((TBAuthWebViewActivity) mActivity).onAuthSuccess(param);
        });
    }

    /**
     * Ignored unless the host is a TBAuthWebViewActivity; on the main thread it calls
     * registerInstallReceiver on the host.
     */
    @JavascriptInterface
    public void tbAuthFailure() {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
        if (!(mActivity instanceof TBAuthWebViewActivity)) {
            return;
        }
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity))
                return;
            ((TBAuthWebViewActivity) mActivity).registerInstallReceiver();
        });
    }

    /**
     * Forwards url to the host's loadCartItems only when the host is a BuyCartWebViewActivity.
     */
    @JavascriptInterface
    public void loadCartItems(String url) {
        if (hasDestoryed || ActivityUtils.isUnusable(mActivity)) return;
        if (!(mActivity instanceof BuyCartWebViewActivity)) {
            return;
        }
        ThreadUtils.executeOnMainThread(() -> {
            if (hasDestoryed || ActivityUtils.isUnusable(mActivity))
                return;
            ((BuyCartWebViewActivity) mActivity).loadCartItems(url);
        });
    }

    /**
     * Returns an empty string, not "{}", when the user is logged out, the user object is null, or
     * JsonUtils yields null.
     */
    @JavascriptInterface
    public String getUserInfo() {
        String res = "";
        if (UserHelper.getInstance().isLoggedIn()) {
            GSQUser user = UserHelper.getInstance().getUser();
            if (user != null) {
                res = JsonUtils.toJson(user);
            }
        }
        return res == null ? "" : res;
    }

    /**
     * Has no destroyed or activity check, so it always clears search history and then logs out,
     * even after destory().
     */
    @JavascriptInterface
    public void onAccountRemoved() {
        ThreadUtils.executeOnMainThread(() -> {
            SearchDataManager.getInstance().cleanSearchHistory();
            UserHelper.getInstance().logoutAndNotify();
        });
    }


    /**
     * Sets the flag before clearing fields so that Runnables still queued see it. mAlibcHelper is
     * released but its reference is kept.
     */
    public void destory() {
        hasDestoryed = true;
        mActivity = null;
        if (mAlibcHelper != null) {
            mAlibcHelper.release();
        }
        mShareListener = null;
    }

    /**
     * All checks run inside the Runnable on the main thread. The link is parsed into a Uri,
     * converted by RouterHelper.parseUri and dispatched through PushRouter; any exception is
     * printed and dropped.
     */
    @JavascriptInterface
    public void startActivityWithDeepLink(final String deepLink) {
        ThreadUtils.executeOnMainThread(() -> {
            if (TextUtils.isEmpty(deepLink)) return;
            if (hasDestoryed) return;
            if (ActivityUtils.isUnusable(mActivity)) return;
            try {
                Uri uri = Uri.parse(deepLink);
                PushRouter.routeMessage(RouterHelper.parseUri(uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


}
