/*
 * Signs a user in through a chain of asynchronous requests and saves login configuration.
 * startLogin reads the app's version code and hands off to exchangeFToken, which requests a token,
 * saves the returned login switches through UserCenterConfig, and then calls unionLogin with that
 * token and the response's Set_Cookie value. unionLogin decrypts the returned data and passes it
 * to fetchUserInfo, which reports the decrypted string and the User through
 * IUnionCallback.onSuccess. Most failures along the chain end in IUnionCallback.onError, so a
 * caller waits for one of those two calls. fetchAppConfig and fetchLoginConfig are separate
 * requests that only save configuration and report nothing back.
 */
package com.dalrevex.account;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.callback.IUnionCallback;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginDataModel;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.ResponeLoginCallBack;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.callback.UserCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.PackageUtils;

import okhttp3.Request;

import org.json.JSONObject;

public class UnionLoginApi {
    public static void startLogin(Context context, final String packageName,
                                  final String account, final String cookie, final IUnionCallback callback) {
        // The same version-code string is passed as both the version and the sdk argument, and the
        // fixed UserCenterConfig.MID is used as mid.
        String versionCode = String.valueOf(PackageUtils.getVersionCode(context));
        if (TextUtils.isEmpty(versionCode)) {
            callback.onError();
        } else {
            exchangeFToken(context, UserCenterConfig.MID, versionCode, versionCode, packageName, account, cookie, callback);
        }
    }

    public static void exchangeFToken(final Context context, String mid, String version, String sdk, final String packagename,
                                      final String account, final String cookie, final IUnionCallback callback) {
        // fetchFToken can return null, and then the chain stops with onError before any request is
        // sent.
        UserCenterRequest fTokenreq = UserCenter2345Manager.getInstance().fetchFToken(mid, version, sdk);
        if (null == fTokenreq) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }

        // Each request outcome arrives in one of these overrides. Because onError is overridden
        // here, the calls to onError(e) further down send parse and token failures to
        // callback.onError as well.
        fTokenreq.execute(new Response2345Callback() {
            @Override
            public void onResponse(Response2345 res) {
                super.onResponse(res);
                if (null != res) {
                    // The cookie set by this response is carried into unionLogin as setCookie, so
                    // the second request goes out with the cookie from the first.
                    String cookieParam = res.Set_Cookie;
                    String data = res.data;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String Ftoken = "";
                            // optString yields an empty string when "flToken" is absent, so a
                            // missing token takes the else branch below.
                            Ftoken = json.optString("flToken");
                            int showCaptcha = json.optInt("showCaptcha");
                            int openCMLogin = json.optInt("openCMLogin");
                            int openWXLogin = json.optInt("openWXLogin");
                            int openQQLogin = json.optInt("openQQLogin");
                            int openUnionLogin = json.optInt("openUnionLogin");
                            int isOpen = json.optInt("");
                            // The switches are saved before the token is checked, so configuration
                            // is updated even when the login stops here. optInt yields 0 for any
                            // missing key.
                            UserCenterConfig.saveAppDefaultConfig(context, showCaptcha, openCMLogin, openWXLogin,
                                    openQQLogin, isOpen, openUnionLogin);
                            if (!TextUtils.isEmpty(Ftoken)) {
                                unionLogin(Ftoken, mid, packagename, cookieParam, account, cookie, callback);
                            } else {
                                onError(new NullPointerException("服务器返回的Ftoken数据不正确"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    } else {
                        // An empty data field is reported as a plain error, without an exception.
                        if (null != callback) {
                            callback.onError();
                        }
                    }
                }
            }

            @Override
            public void onResultFailed(Response2345 res) {
                super.onResultFailed(res);
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onBeforeRequest(Request request) {
                super.onBeforeRequest(request);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }

    public static void unionLogin(String ftoken, String mid, String packagename, String setCookie, String account,
                                  final String cookie, final IUnionCallback callback) {
        // The request is built from the token, mid, packagename, the cookie from the token
        // response, and the account.
        UserCenterRequest loginReq = UserCenter2345Manager.getInstance().unionlogin(ftoken, mid, packagename, setCookie, account);
        if (null == loginReq) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }
        loginReq.execute(new ResponeLoginCallBack() {
            @Override
            public void onResponse(LoginDataModel res) {
                super.onResponse(res);
                if (null == res) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else if (res.code == 500) {
                    AccountStore.deleteAccountFile(cookie);
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    if (TextUtils.isEmpty(res.data)) {
                        if (null != callback) {
                            callback.onError();
                        }
                        return;
                    }
                    // The data field holds an AES-encrypted value. Its decrypted form is passed on
                    // to fetchUserInfo as the cookie string for the user-info request.
                    String user = AesEncrypter.decrypt(res.data);
                    if (TextUtils.isEmpty(user)) {
                        // An empty decryption result goes through this callback's own onError,
                        // which ends in callback.onError.
                        onError(new NullPointerException("服务器返回的cookie数据不正确"));
                    } else {
                        fetchUserInfo(user, callback);
                    }
                }
            }

            // Mirrors the 500 handling in onResponse, so the account file is deleted whether the
            // server's 500 arrives as a response or as a failed result. Every other failed result
            // only reports the error.
            @Override
            public void onResultFailed(LoginDataModel res) {
                super.onResultFailed(res);
                if (null == res) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else if (res.code == 500) {
                    AccountStore.deleteAccountFile(cookie);
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    if (null != callback) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }

    public static void fetchUserInfo(String cookie, final IUnionCallback callback) {
        // Concatenating with "" turns a null cookie into the string "null". The final copy is the
        // value later handed to onSuccess.
        final String user = "" + cookie;
        UserCenterRequest userReq = UserCenter2345Manager.getInstance().userInfo(user);
        if (null == userReq) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }

        userReq.execute(new UserCallback() {
            @Override
            public void onResponse(User res) {
                super.onResponse(res);
                // Only a non-null User reaches onSuccess. A null one goes through onError and ends
                // as callback.onError.
                if (null != res) {
                    if (null != callback) {
                        callback.onSuccess(user, res);
                    }
                } else {
                    onError(new NullPointerException("服务器返回的用户数据不正确"));
                }
            }

            @Override
            public void onResultFailed(User res) {
                super.onResultFailed(res);
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * 获取appid的相关配置信息
     */
    public static void fetchAppConfig(final Context context, final String appid) {
        // Returns without a request when the context is null or the appid is empty. Nothing is
        // reported to any caller.
        if (null == context || TextUtils.isEmpty(appid)) {
            return;
        }
        int versionCode = PackageUtils.getVersionCode(context);
        String version = String.valueOf(versionCode);
        // The appid takes the place of mid, and the version code is again used for both the
        // version and the sdk argument.
        UserCenterRequest fTokenreq = UserCenter2345Manager.getInstance().fetchFToken(appid, version, version);
        if (null == fTokenreq) {
            return;
        }

        fTokenreq.execute(new Response2345Callback() {
            @Override
            public void onResponse(Response2345 res) {
                super.onResponse(res);
                if (null != res) {
                    String data = res.data;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // Parses and saves the same login switches as exchangeFToken but
                            // ignores any token in the response.
                            int showCaptcha = json.optInt("showCaptcha");
                            int openCMLogin = json.optInt("openCMLogin");
                            int openWXLogin = json.optInt("openWXLogin");
                            int openQQLogin = json.optInt("openQQLogin");
                            int openUnionLogin = json.optInt("openUnionLogin");
                            int isOpen = json.optInt("");
                            UserCenterConfig.saveAppDefaultConfig(context, showCaptcha, openCMLogin, openWXLogin,
                                    openQQLogin, isOpen, openUnionLogin);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    } else {
                        // This callback does not override onError, so this call and the one in the
                        // catch block reach only the superclass handling.
                        onError(new NullPointerException(""));
                    }
                }
            }
        });
    }

    /**
     * 获取第三方联登配置信息
     */
    public static void fetchLoginConfig(final Context context, String packagename) {
        if (null == context) {
            return;
        }
        String version = String.valueOf(PackageUtils.getVersionCode(context));
        String packageName = PackageUtils.getPackageName(context);
        // Sends both the packagename argument and this app's own package name, along with the
        // version code.
        UserCenterRequest req = UserCenter2345Manager.getInstance().fetchUnionLoginConfig(packagename, packageName, version);
        if (null == req) {
            return;
        }

        req.execute(new Response2345Callback() {
            @Override
            public void onResponse(Response2345 res) {
                super.onResponse(res);
                // Only a non-null response with code 200 is processed. Anything else is dropped
                // without a report.
                if (null != res && res.code == 200) {
                    String data = res.data;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String content = jsonObject.optString("content");
                            // The "content" field is decrypted and saved as a raw string. An
                            // exception during parsing or decryption is passed to onError and the
                            // config is left unsaved.
                            String json = AesEncrypter.decrypt(content);
                            UserCenterConfig.saveUnionLoginConfig(context, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }
}
