/*
 * Keeps the signed-in user's profile and login data in a lazily created singleton, caching each in
 * a field and mirroring it to SharedPrefs under "user_info" and "login_info". saveLoginInfo and
 * onTokenRefreshed update login data and derive the MD5 sign key, logout clears both caches and
 * stores, and refreshToken moves refreshState between the STATE_ constants while a new token is
 * fetched. Customer-service contact details are cached the same way, with string resources as
 * defaults until setContactService runs.
 */
package com.torvivik.collect;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torvivik.R;
import com.torvivik.alibc.TBAuthManager;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.bean.ContactService;
import com.torvivik.bean.GSQUser;
import com.torvivik.bean.GrowthInfo;
import com.torvivik.bean.LoginInfo;
import com.torvivik.bean.TokenData;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.common.log.Logger;
import com.torvivik.event.RefreshTokenSuccessEvent;
import com.torvivik.event.UpdateTokenTypeEvent;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.user.userinfo.UserInfoRefresher;
import com.torvivik.util.ClipboardUtils;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.PushAliasManager;
import com.torvivik.common.Md5Utils;

/**
 * 用户信息
 */
public class UserHelper {

    /**
     * Values of refreshState. The initial 0 matches none of them.
     */
    public static final int STATE_IDLE = 2;
    public static final int STATE_REFRESHED = 3;
    public static final int STATE_REFRESHING = 1;
    public GrowthInfo growthInfo;
    public int loginMode = 1;
    public boolean serviceConfigured = false;
    public String tokenKey;
    private static final String LOG_TAG = "UserHelper",
            WE_CHAT_KEY = "we_chat",
            SERVICE_PHONE_KEY = "service_phone";
    private static volatile UserHelper instance;
    private LoginInfo loginInfo;
    private GSQUser user;
    private String servicePhone;
    private String signKey;
    private String wechatNo;
    private int refreshState = 0;

    private UserHelper() {
    }

    public static UserHelper getInstance() {
        if (instance == null) {
            synchronized (UserHelper.class) {
                if (instance == null) {
                    instance = new UserHelper();
                }
            }
        }
        return instance;
    }

    public void saveUser(GSQUser user) {
        if (user != null) {
            this.user = user;
            SharedPrefs.put("user_info", JSON.toJSONString(user));
        }
    }

    public GSQUser getUser() {
        if (this.user != null) {
            return this.user;
        } else {
            // While the cached field is null, every call reads prefs again; saveUser fills the
            // cache directly.
            this.user = JsonUtils.fromJson(SharedPrefs.getString("user_info", ""), GSQUser.class);
            return this.user;
        }
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        // Invalid info (null, or an empty pass id, salt or token) is ignored entirely: nothing is
        // stored, and the cache and sign key stay as they were.
        if (this.isLoginInfoValid(loginInfo)) {
            if (!TextUtils.isEmpty(loginInfo.getToken())) {
                // Valid info always has a token, so the token time is stamped on every save,
                // including the save from onTokenRefreshed.
                loginInfo.setTokenTime(System.currentTimeMillis());
            }
            SharedPrefs.put("login_info", JSON.toJSONString(loginInfo));
            this.loginInfo = loginInfo;
            // The sign key is recomputed from the info just cached, so it matches the saved pass
            // id and salt.
            this.signKey = this.computeSignKey(this.loginInfo);
            PushAliasManager.updateAlias();
            // Set to true on each save; logout does not remove this key.
            SharedPrefs.put("key_has_login_record", true);
        }
    }

    public LoginInfo getLoginInfo() {
        if (this.loginInfo != null) {
            return this.loginInfo;
        } else {
            this.loginInfo = JsonUtils.fromJson(SharedPrefs.getString("login_info", ""), LoginInfo.class);
            return this.loginInfo;
        }
    }

    public void logout() {
        this.user = null;
        this.loginInfo = null;
        // Resets to the same constant computeSignKey returns for invalid info; since it is
        // non-empty, getSignKey keeps returning it until saveLoginInfo recomputes the key.
        this.signKey = "SIGN_KEY_PLACEHOLDER";
        SharedPrefs.remove("user_info");
        SharedPrefs.remove("login_info");
        SharedPrefs.remove("focus_info");
        String strInvitationCode = SharedPrefs.getString("invitation_code");
        // The invitation code and the clipboard text are cleared only when a code was stored.
        if (!TextUtils.isEmpty(strInvitationCode)) {

            SharedPrefs.remove("invitation_code");
            ClipboardUtils.clearText(ActivityTracker.getApplication());
        }
        PushAliasManager.setDefaultAlias();
        TBAuthManager.Companion.hideLoadingDialog();
    }

    public void logoutAndNotify() {
        this.logout();
        // The event is posted after local state is cleared, so listeners already see a logged-out
        // helper.
        EventBusUtil.postEvent(new UpdateUserInfoEvent(UpdateUserInfoEvent.LOGOUT));
    }

    public boolean isLoggedIn() {
        // Reads through getLoginInfo, so after a restart the info is reloaded from prefs before
        // the check.
        return this.isLoginInfoValid(this.getLoginInfo());
    }

    public boolean isStarPassBound() {
        LoginInfo loginInfo = this.getLoginInfo();
        if (this.isLoginInfoValid(loginInfo)) {
            String starPassid = loginInfo.getStarPassid();
            // An empty id or the literal "0" counts as unbound.
            if (!TextUtils.isEmpty(starPassid) && !starPassid.equals("0"))
                return true;
        }
        return false;
    }

    public String getSignKey() {
        // Derived lazily when empty; for example, in a fresh process after an earlier login there
        // is no cached key, so the first call loads login info from prefs and hashes it.
        if (TextUtils.isEmpty(this.signKey)) {
            this.signKey = this.computeSignKey(this.getLoginInfo());
        }
        return this.signKey;
    }

    public String getToken2() {
        LoginInfo loginInfo = this.getLoginInfo();
        return loginInfo == null ? null : loginInfo.getToken();
    }

    public boolean isProxyUser() {
        GSQUser user = this.getUser();
        return user != null && user.isProxyUser();
    }

    public boolean isTempProxyUser() {
        GSQUser user = this.getUser();
        return user != null && user.isTempProxyUser();
    }

    public int getRoleType() {
        GSQUser user = this.getUser();
        return user == null ? 0 : user.getRoleType();
    }

    private String computeSignKey(LoginInfo loginInfo) {
        if (loginInfo != null && this.isLoginInfoValid(loginInfo)) {
            // MD5 of the pass id, the fixed constant and the salt, joined in that order; invalid
            // info yields the constant itself.
            return Md5Utils.md5(loginInfo.getPassId() + "SIGN_KEY_PLACEHOLDER" + loginInfo.getSalt());
        }
        return "SIGN_KEY_PLACEHOLDER";
    }

    public boolean isLoginInfoValid(LoginInfo loginInfo) {
        return loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId()) && !TextUtils.isEmpty(loginInfo.getSalt()) && !TextUtils.isEmpty(loginInfo.getToken());
    }

    public int getRefreshState() {
        return this.refreshState;
    }

    public void setRefreshState(int state) {
        this.refreshState = state;
    }

    public boolean isRefreshed() {
        return this.refreshState == STATE_REFRESHED;
    }

    public boolean isRefreshing() {
        return this.refreshState == STATE_REFRESHING;
    }

    public void refreshToken() {
        // Skips only while refreshState is STATE_REFRESHING; STATE_IDLE, STATE_REFRESHED and the
        // initial 0 all allow a new fetch.
        if (this.refreshState == STATE_REFRESHING) {
            Logger.d("UserHelper", "some one is refreshing token, return");
            return;
        }
        Logger.d("UserHelper", "get new token");
        this.refreshToken((BaseJsonCallback) null);
    }

    public void refreshToken(BaseJsonCallback callback) {
        // State is reset to IDLE first; with the internal callback it becomes REFRESHING when the
        // request is set up, while with a caller callback nothing in this method moves it further.
        this.setRefreshState(STATE_IDLE);
        if (callback == null) {
            DataCallback dataCallback = new DataCallback<CommonResponse<TokenData>>() {
                @Override
                public void onData(CommonResponse<TokenData> response) {
                    // onData forwards to onSuccessResult, which applies the token only when the
                    // code is 200 and data is present.
                    onSuccessResult(response);
                }

                public void onSuccessResult(CommonResponse<TokenData> tokenDataCommonResponse) {
                    Logger.d("UserHelper", "get new token success");
                    if (tokenDataCommonResponse != null) {
                        if (tokenDataCommonResponse.getCode() == 200 && tokenDataCommonResponse.getData() != null) {
                            TokenData tokenData = tokenDataCommonResponse.getData();
                            UserHelper.this.onTokenRefreshed(tokenData.getToken());
                        }
                    }
                }

                @Override
                public void setRequest(com.lzy.okgo.request.base.Request request) {
                    super.setRequest(request);
                    Logger.d("UserHelper", "get new token onStart");
                    UserHelper.this.setRefreshState(STATE_REFRESHING);
                }

                @Override
                public void onErrorResponse(int errorCode, String errorMsg) {
                    Logger.d("UserHelper", "get new token onError");
                    // A failed request returns the state to IDLE, so refreshToken() may try again.
                    UserHelper.this.setRefreshState(STATE_IDLE);
                }
            };
            dataCallback.setEnabled(false);
            ServerApi.refreshToken(dataCallback);
        } else {
            ServerApi.refreshToken(callback);
        }
    }

    public void onTokenRefreshed(String token) {
        boolean success = false;
        // An empty token or missing login info counts as failure and only sets IDLE.
        if (!TextUtils.isEmpty(token)) {
            LoginInfo loginInfo = this.getLoginInfo();
            if (loginInfo != null) {
                loginInfo.setToken(token);
                // Saving re-stamps the token time, persists the new token and recomputes the sign
                // key before listeners hear of the refresh.
                this.saveLoginInfo(loginInfo);
                EventBusUtil.postEvent(new RefreshTokenSuccessEvent());
                success = true;
                getInstance().reloadUserInfo();
            }
        }
        // Example: a non-empty token with stored login info ends in STATE_REFRESHED (3); an empty
        // token ends in STATE_IDLE (2).
        this.setRefreshState(success ? STATE_REFRESHED : STATE_IDLE);
        // UpdateTokenTypeEvent(0) is posted on success and failure alike.
        EventBusUtil.postEvent(new UpdateTokenTypeEvent(0));
    }

    public void reloadUserInfo() {
        new UserInfoRefresher().refreshUserInfo();
    }

    public void setContactService(ContactService contactService) {
        // Marking the service as configured first makes the getters return these fields as set
        // here, without reading prefs or resources.
        this.serviceConfigured = true;
        this.wechatNo = "";
        this.servicePhone = "";
        if (contactService != null) {
            this.wechatNo = contactService.getWechatNo();
            this.servicePhone = contactService.getServicePhone();
        }
        // Empty or null values are stored as empty strings.
        SharedPrefs.put(WE_CHAT_KEY, TextUtils.isEmpty(this.wechatNo) ? "" : this.wechatNo);
        SharedPrefs.put(SERVICE_PHONE_KEY, TextUtils.isEmpty(this.servicePhone) ? "" : this.servicePhone);
    }

    public String getWechatNo() {
        // Before setContactService has run, falls back to prefs and then the default string
        // resource; after it has run, returns exactly what was set, which may be empty.
        if (this.serviceConfigured)
            return this.wechatNo;

        if (TextUtils.isEmpty(this.wechatNo)) {
            // Loaded once: a non-empty cached value skips this read on later calls.
            this.wechatNo = SharedPrefs.getString(WE_CHAT_KEY, ActivityTracker.getApplication().getResources()
                    .getString(R.string.me_we_chat_num));
        }
        return this.wechatNo;
    }

    public String getServicePhone() {
        if (this.serviceConfigured)
            return this.servicePhone;
        if (TextUtils.isEmpty(this.servicePhone)) {
            this.servicePhone = SharedPrefs.getString(SERVICE_PHONE_KEY,
                    ActivityTracker.getApplication().getResources()
                            .getString(R.string.me_service_num));
        }
        return this.servicePhone;
    }
}
