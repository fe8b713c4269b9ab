/*
 * Wraps UnionAccountSDK so one login can be shared between several apps. init2 seeds the SDK with
 * the saved login and a map from package constants to key constants, and findLatestAccount picks
 * the newest shared account. showLoginDialog (with a dialog) or loginSilently (without one) gets a
 * cookie and a User from the SDK. Both paths end in loginToServer, which posts them to the server
 * and, on a valid reply, stores the returned LoginInfo through UserHelper, re-binds the SDK
 * account and posts a LOGIN event. The dialog, lookup and login entry points skip their work below
 * Android KitKat.
 */
package com.torvivik.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.bean.LoginInfo;
import com.torvivik.common.SharedPrefs;
import com.torvivik.config.AppConstants;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.ToastUtil;
import com.dalrevex.callback.ILoginInBackgroundCallBack;
import com.dalrevex.callback.IUnionCallback;
import com.dalrevex.model.UnionAccountModel;
import com.dalrevex.sdk.UnionAccountSDK;
import com.dalrevex.ui.UnionAccountDialog;
import com.zendevan.library1.model.User;

import java.util.HashMap;
import java.util.List;

public class UnionHelper {

    public static String TAG = "UnionHelper";
    /**
     * Set to the User being reported each time loginToServer sends its request, before the server
     * answers, so it keeps that User even if the server later rejects the login.
     */
    public static User currentUser = null;
    /**
     * The single dialog held between calls: showLoginDialog dismisses any previous one before
     * building a new one, and the dialog's success and error callbacks dismiss it and reset this
     * field to null.
     */
    public static UnionAccountDialog dialog;
    /**
     * 0 and 1 are compared against both the mode and the title arguments of showLoginDialog; mode
     * 2 is used there as a bare number, and loginSilently passes 4 so that loginToServer shows no
     * toasts.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_JOIN = 1;

    /**
     * Passes the currently saved login to UnionAccountSDK; when UserHelper has no LoginInfo,
     * phone, id and cookie go to init as null, and nothing happens at all below KitKat or with a
     * null context.
     */
    public static void init2(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
            String id = null;
            String phone = null;
            String cookie = null;
            if (loginInfo != null) {
                id = loginInfo.getId();
                phone = loginInfo.getPhone();
                cookie = loginInfo.getCookie();
            }

            // Each partner package constant is paired with a key constant from
            // AppConstants.ThirdPartyConfig, and the map goes to the SDK's init together with the
            // two token constants.
            HashMap<String, String> jointMap = new HashMap<>();
            jointMap.put(AppConstants.ThirdPartyConfig.PLANET_PACKAGE, AppConstants.ThirdPartyConfig.HASH_560D);
            jointMap.put(AppConstants.ThirdPartyConfig.BROWSER_PACKAGE, AppConstants.ThirdPartyConfig.HASH_293C);
            jointMap.put(AppConstants.ThirdPartyConfig.WEATHER_PACKAGE, AppConstants.ThirdPartyConfig.HASH_AEE5);
            jointMap.put(AppConstants.ThirdPartyConfig.MARKET_PACKAGE, AppConstants.ThirdPartyConfig.HASH_D1B6);
            jointMap.put(AppConstants.ThirdPartyConfig.CALENDAR_PACKAGE, AppConstants.ThirdPartyConfig.HASH_A28E);
            //初始化联合登录Sdk
            UnionAccountSDK.getInstance().init(context, AppConstants.ThirdPartyConfig.GSQ_TOKEN, AppConstants.ThirdPartyConfig.SECRET_TOKEN, jointMap, phone, id, cookie);
            UnionAccountSDK.getInstance().initNetConfig();
            UnionAccountSDK.getInstance().setDebug(false);
        }
    }

    /**
     * 新账号登录成功后更新联合登录账号
     */
    public static void updateAccount(String phone, String cookie, String userId) {
        // The parameter order differs: this method takes phone, cookie, userId, but the SDK
        // receives phone, userId, cookie. No version check is made here.
        UnionAccountSDK.getInstance().updateUnionAccount(phone, userId, cookie);
    }

    /**
     * 移除联合登录账号
     */
    public static void removeAccount() {
        UnionAccountSDK.getInstance().removeUnionAccount();
    }

    /**
     * 创建联合登录弹窗，无可用账号时返回 null
     *
     * @param context
     * @param iUnionCallback
     * @return
     */
    private static UnionAccountDialog createDialog(Activity context, IUnionCallback iUnionCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // findLatestAccount runs first, so no dialog is built when no stored account has a
            // package name; showLoginDialog then gets null and returns false.
            if (context != null && findLatestAccount(context) != null) {
                //创建联合登录窗口
                return UnionAccountSDK.getInstance().createDefaultDialog(context, iUnionCallback);
            }
        }
        return null;
    }

    /**
     * 获取包名非空且时间戳最新的一个账号
     */
    public static UnionAccountModel findLatestAccount(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            List<UnionAccountModel> models = UnionAccountSDK.getInstance().getFilterAccountList();
            // Starting at -1 means only accounts with a timestamp above -1 can be chosen, and the
            // strict comparison keeps the earlier entry when timestamps are equal. Example:
            // entries (pkg a, 5), (empty pkg, 9), (pkg b, 7) return the (pkg b, 7) entry, because
            // the 9 entry has no package name.
            double timestamp = -1;
            UnionAccountModel latest = null;
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    UnionAccountModel model = models.get(i);
                    if (!TextUtils.isEmpty(model.getPackageName()) && timestamp < model.getTimeStamp()) {
                        timestamp = model.getTimeStamp();
                        latest = model;
                    }
                }
            }
            return latest;
        }
        return null;
    }

    /**
     * 判断是否需要走联合登录逻辑
     */
    public static boolean needsUnionLogin(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            // Outcomes: false below KitKat, with a null context, or whenever
            // TaskManager.isEnabled() is true; with only isRiskFlagged() true, true if StarPass is
            // bound or a shared account exists; with neither flag, true. Example: not enabled,
            // risk flagged, not bound, no account gives false.
            if (TaskManager.getInstance().isEnabled() || TaskManager.getInstance().isRiskFlagged()) {
                if (TaskManager.getInstance().isEnabled()) {
                    return false;
                }
                UnionAccountModel account = findLatestAccount(context);
                if (!UserHelper.getInstance().isStarPassBound() && account == null) {
                    // 没有登录账号和联合登录账号
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 未绑定时尝试后台静默登录
     */
    public static void tryAutoLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !UserHelper.getInstance().isStarPassBound()) {
            loginSilently();
        }
    }

    /**
     * 不展示弹窗的后台静默登录
     */
    public static void loginSilently() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Runs on the application from ActivityTracker, so no Activity is needed; the start,
            // error and timeout callbacks do nothing, so a failed attempt shows nothing to the
            // user.
            UnionAccountSDK.getInstance().loginInBackground(ActivityTracker.getApplication(), new ILoginInBackgroundCallBack() {

                @Override
                public void onLoginInBackgroundStart() {
                }

                @Override
                public void onSuccess(String cookie, User user) {
                    //登录成功 上报服务端绑定账号
                    if (user != null) {
                        loginToServer(user, cookie, 4);
                    }
                }

                @Override
                public void onError() {
                }

                @Override
                public void onTimeOut() {
                }
            });
        }
    }

    /**
     * 展示联合登录弹窗
     *
     * @param mode  弹窗来源，用于统计（0、1、2）
     * @param title 标题样式（0、1）
     * @return 是否成功弹出弹窗
     */
    public static boolean showLoginDialog(Activity context, int mode, int title) {
        // Returns false below KitKat, with a null context, or when createDialog returns null
        // because no stored account has a package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            // Any dialog from an earlier call is closed first, so the one built below always
            // replaces it.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (dialog == null || !dialog.isShowing()) {
                dialog = createDialog(context, new IUnionCallback() {
                    @Override
                    public void onSuccess(String cookie, User user) {
                        // Closes and clears the dialog before reporting, and passes the caller's
                        // mode on so loginToServer knows whether to show error toasts.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        //登录成功 上报服务端绑定账号
                        if (user != null) {
                            loginToServer(user, cookie, mode);
                        }
                    }

                    @Override
                    public void onError() {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        Toast.makeText(ActivityTracker.getApplication(), "联合登录异常，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTimeOut() {
                        Toast.makeText(ActivityTracker.getApplication(), "联合登录异常，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
                if (dialog != null) {
                    dialog.setUnionUICallback(new UnionAccountDialog.UnionDialogUICallback() {
                        @Override
                        public void onCancelClick() {
                            // In mode 0, a cancel by a user who is not logged in writes false to
                            // the union_dialog_show preference; modes 1 and 2 record their own
                            // statistic events instead.
                            if (mode == MODE_LOGIN) {
                                if (!UserHelper.getInstance().isLoggedIn()) {
                                    SharedPrefs.putBoolean("union_dialog_show", false);
                                }
                            } else if (mode == 2) {
                                WlbStatisticHelper.onEvent("xqrw_13");
                            } else if (mode == 1) {
                                WlbStatisticHelper.onEvent("xqrw_39");
                            }
                        }

                        @Override
                        public void onLoginClick() {
                            if (mode == MODE_LOGIN) {
                            } else if (mode == MODE_JOIN) {
                                WlbStatisticHelper.onEvent("xqrw_8");
                            } else if (mode == 2) {
                                WlbStatisticHelper.onEvent("xqrw_12");
                            }
                        }
                    });
                    // Modes 0, 1 and 2 all record the same xqrw_11 event as the dialog is shown;
                    // other mode values record nothing.
                    if (mode == MODE_LOGIN) {
                        WlbStatisticHelper.onEvent("xqrw_11");
                    } else if (mode == MODE_JOIN) {
                        WlbStatisticHelper.onEvent("xqrw_11");
                    } else if (mode == 2) {
                        WlbStatisticHelper.onEvent("xqrw_11");
                    }
                    // The texts are set after show(): title 0 sets the title and button text,
                    // title 1 also sets a subtitle, and any other value keeps the texts from
                    // createDefaultDialog.
                    dialog.show();
                    if (title == MODE_LOGIN) {
                        dialog.setTitleText("使用以下账号安全登录");
                        dialog.setLoginText("立即登录");
                    } else if (title == MODE_JOIN) {
                        dialog.setTitleText("您已成功加入星球联盟");
                        dialog.setSubTitleText("切换使用星球联盟账号登录马上赚钱！");
                        dialog.setLoginText("更换登录");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * mode only controls the error toasts: the value 4 from loginSilently suppresses them, and
     * every other value shows them.
     */
    private static void loginToServer(User user, String cookie, int mode) {
        if (!TextUtils.isEmpty(cookie) && user != null) {
            currentUser = user;
            JSONObject dataJson = new JSONObject();
            dataJson.put("I", cookie);
            dataJson.put("telNo", user.getPhone());
            HttpUtils.postWithOptionalToken("https://union-login.example/user/UnionLogin", HttpUtils.buildEncryptedPayload(ActivityTracker.getApplication(), dataJson, true), true, new BaseJsonCallback<CommonResponse<LoginInfo>>() {
                @Override
                public void setRequest(com.lzy.okgo.request.base.Request<CommonResponse<LoginInfo>, ? extends com.lzy.okgo.request.base.Request> request) {
                    super.setRequest(request);
                }

                @Override
                public void onSuccessResult(CommonResponse<LoginInfo> response) {
                    if (response != null) {
                        // Only response code 200 goes on; any other code shows the server's
                        // message, or the generic retry text when that message is empty, unless
                        // mode is 4.
                        if (response.getCode() == 200) {
                            LoginInfo loginInfo = response.getData();
                            Logger.t(TAG).d("loginInfo:" + JSON.toJSONString(loginInfo));
                            // A LoginInfo code of 1 ends the flow with nothing stored; otherwise
                            // the info is stored only if UserHelper.isLoginInfoValid accepts it.
                            if (loginInfo.getCode() == 1) {
                                if (mode != 4) {
                                }
                            } else if (UserHelper.getInstance().isLoginInfoValid(loginInfo)) {
                                //绑定联合登录账号
                                UnionHelper.updateAccount(user.getPhone(), cookie, user.getId() + "");//绑定用户联合登录标识
                                // After the SDK account is re-bound, task state is reset and the
                                // server's LoginInfo takes user, phone, cookie and id from the SDK
                                // User and cookie, so the saved record matches the shared account.
                                TaskManager.getInstance().resetTaskState(true);
                                loginInfo.setUser(user);
                                loginInfo.setPhone(user.getPhone());
                                loginInfo.setCookie(cookie);
                                loginInfo.setId(user.getId() + "");
                                // An existing session is logged out before the new LoginInfo is
                                // saved, and the LOGIN event is posted only after the save, so
                                // listeners of that event see the new login.
                                if (UserHelper.getInstance().isLoggedIn()) {//已经登录下 替换
                                    UserHelper.getInstance().logoutAndNotify();
                                }
                                UserHelper.getInstance().saveLoginInfo(loginInfo);
                                EventBusUtil.postEvent(new UpdateUserInfoEvent(UpdateUserInfoEvent.LOGIN));
                            }
                        } else {
                            if (mode != 4) {
                                ToastUtil.showShortToast(!TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : "联合登录异常，请重试");
                            }
                        }
                    } else {
                        if (mode != 4) {
                            ToastUtil.showShortToast("联合登录异常，请重试");
                        }
                    }
                }

                @Override
                public void onErrorResponse(int errorCode, String errorMsg) {
                    Logger.t(TAG).d("onError:" + errorMsg);
                    if (mode != 4) {
                        ToastUtil.showShortToast("联合登录异常，请重试");
                    }
                }

                @Override
                public void onStart(com.lzy.okgo.request.base.Request<CommonResponse<LoginInfo>, ? extends com.lzy.okgo.request.base.Request> request) {
                    super.onStart(request);
                }
            });
        }
    }


    /**
     * 判断应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                // Any exception from the lookup, such as PackageManager.NameNotFoundException for
                // an unknown package, turns into false; GET_UNINSTALLED_PACKAGES also counts
                // packages that were uninstalled but kept their data.
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (Exception e) {
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true only after an activity has been started; an empty string, a parse error, an
     * intent nothing can handle or a failed start all give false.
     */
    public static boolean openUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                // Adding CATEGORY_BROWSABLE and clearing the component and selector limit the
                // launch to activities that accept browsable implicit intents, whatever component
                // the URI names.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                boolean resolvable = canHandleIntent(intent);
                if (resolvable) {
                    // NEW_TASK is required because the start uses the application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityTracker.getApplication().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean canHandleIntent(Intent intent) {
        try {
            // Flags 0 lists matching activities without requiring CATEGORY_DEFAULT; an empty list
            // or any exception counts as no handler.
            List list = ActivityTracker.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
