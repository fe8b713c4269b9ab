/*
 * Runs the phone login flow against ServerApi and reports each outcome to a LoginView. checkPhone
 * asks whether a number is registered. loginByPhone and loginByPhoneCode log in with the cookie
 * stored in SharedPrefs, and verifyCode checks a code on its own. A successful login is stored
 * through UserHelper and UnionHelper and announced with an UpdateUserInfoEvent. The only state is
 * the view, set by setView and cleared by onCallback; requests keep running after it is cleared,
 * and only their view updates are dropped.
 */
package com.torvivik.login;

import android.text.TextUtils;

import com.lzy.okgo.request.base.Request;
import com.torvivik.base.Callback;
import com.torvivik.bean.CheckDataResponse;
import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.UnionHelper;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.SharedPrefs;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.NetworkUtils2;

/**
 * Logs in through ServerApi. The view may be detached by onCallback, so every notify method checks
 * it for null.
 */
public class LoginPresenter implements Callback {
    /**
     * Receiver of all results; null until setView is called, so calls made before that still do
     * their network work but notify nobody.
     */
    private LoginView view;

    public void setView(LoginView view) {
        this.view = view;
    }
    /******
     * 检查电话号码
     *******/
    public void checkPhone(String phone) {
        // An empty or null number returns with no callback at all, so the view gets neither an
        // error nor a retry.
        if (TextUtils.isEmpty(phone)) return;

        // With no connection no request is sent, and the view is asked to retry instead.
        if (!NetworkUtils2.isNetworkConnected(ActivityTracker.getApplication())) {
            notifyRetry();
            return;
        }

        ServerApi.checkUser(phone, new BaseJsonCallback<CommonResponse<CheckDataResponse>>() {
            @Override
            public void onStart(Request<CommonResponse<CheckDataResponse>, ? extends Request> request) {
                super.onStart(request);
                notifyStartLogin();
            }

            @Override
            public void onSuccessResult(CommonResponse<CheckDataResponse> response) {
                // Anything other than code 200 with data counts as a failure, reported with an
                // empty message; only the failure paths hide progress here, while the registered
                // and unregistered paths leave it untouched.
                if (response == null || response.getCode() != 200 || response.getData() == null) {
                    notifyError("");
                    hideProgress();
                    return;
                }
                // status true goes to onPhoneRegistered with the same number that was checked;
                // false goes to onUnregistered.
                if (response.getData().isStatus()) {
                    notifyPhoneRegistered(phone);
                } else {
                    notifyUnregistered();
                }
            }

            @Override
            public void onErrorResponse(int error, String message) {
                notifyError("");
                hideProgress();
            }
        });
    }

    /**
     * Logs in with the number alone, sending an empty code and 0 where loginByPhoneCode sends the
     * typed code and 1; both share the same result handling.
     */
    public void loginByPhone(final String phone) {
        if (TextUtils.isEmpty(phone)) return;
        // Cookie saved under the "cookie" key, or "" if none is stored; the same value is sent
        // with the request and later stored in the LoginInfo.
        final String cookie = SharedPrefs.getString("cookie", "");
        ServerApi.login(phone, cookie, "", 0, new BaseJsonCallback<CommonResponse<LoginInfo>>() {
            @Override
            public void onSuccessResult(CommonResponse<LoginInfo> response) {
                if (response == null) {
                    notifyError("");
                } else if (response.getCode() != 200) {
                    // A server message is shown as it is; a null or empty one becomes "".
                    notifyError(TextUtils.isEmpty(response.getMsg()) ? "" : response.getMsg());
                } else {
                    LoginInfo loginInfo = response.getData();
                    // Validity is judged by UserHelper, so code 200 with an invalid LoginInfo is
                    // still reported as a failure.
                    if (UserHelper.getInstance().isLoginInfoValid(loginInfo)) {
                        // Phone, cookie and id (copied from passId) are filled in before saving,
                        // so the stored record carries what this request used; saving happens
                        // before onLoginSuccess and the LOGIN event.
                        UnionHelper.updateAccount(phone, cookie, loginInfo.getPassId());
                        loginInfo.setPhone(phone);
                        loginInfo.setCookie(cookie);
                        loginInfo.setId(loginInfo.getPassId());
                        UserHelper.getInstance().saveLoginInfo(loginInfo);
                        notifyLoginSuccess();
                        EventBusUtil.postEvent(new UpdateUserInfoEvent(UpdateUserInfoEvent.LOGIN));
                    } else {
                        notifyError("");
                    }
                }
            }

            @Override
            public void onErrorResponse(int error, String message) {
                notifyError("");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Progress is hidden here rather than in each branch, so success and failure end
                // the same way.
                hideProgress();
            }
        });
    }

    public void loginByPhoneCode(final String phone, String code) {
            if (TextUtils.isEmpty(phone)) return;
            final String cookie = SharedPrefs.getString("cookie", "");
            // Differs from loginByPhone only in passing code and 1, so the two success handlers
            // must be kept in step.
            ServerApi.login(phone, cookie, code, 1, new BaseJsonCallback<CommonResponse<LoginInfo>>() {
                @Override
                public void onSuccessResult(CommonResponse<LoginInfo> response) {
                    if (response == null) {
                        notifyError("");
                    } else if (response.getCode() != 200) {
                        notifyError(TextUtils.isEmpty(response.getMsg()) ? "" : response.getMsg());
                    } else {
                        LoginInfo loginInfo = response.getData();
                        if (UserHelper.getInstance().isLoginInfoValid(loginInfo)) {
                            UnionHelper.updateAccount(phone, cookie, loginInfo.getPassId());
                            loginInfo.setPhone(phone);
                            loginInfo.setCookie(cookie);
                            loginInfo.setId(loginInfo.getPassId());
                            UserHelper.getInstance().saveLoginInfo(loginInfo);
                            notifyLoginSuccess();
                            EventBusUtil.postEvent(new UpdateUserInfoEvent(UpdateUserInfoEvent.LOGIN));
                        } else {
                            notifyError("");
                        }
                    }
                }

                @Override
                public void onErrorResponse(int error, String message) {
                    notifyError("");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            });
        }

    /*******
     * 验证码输入合法性
     *****/
    public void verifyCode(String cookie, final String phone, final String code) {
        // Only the code is sent. Phone and code pass through to onCodeVerified when the status
        // is true.
        ServerApi.checkInviteCode(code,
                new BaseJsonCallback<CommonResponse<CheckDataResponse>>() {
                    // Only calls super, so no start is reported to the view for a code check.
                    @Override
                    public void onStart(Request<CommonResponse<CheckDataResponse>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccessResult(CommonResponse<CheckDataResponse> response) {
                        // A null response, a non-200 code, missing data and status false all end
                        // in onPhoneNotFound followed by hideProgress.
                        if (response == null || response.getCode() != 200 || response.getData() == null) {
                            notifyPhoneNotFound();
                            hideProgress();
                            return;
                        }
                        if (response.getData().isStatus()) {
                            // The passing path hands phone and code to the view and, unlike the
                            // failure paths, does not hide progress here.
                            notifyCodeVerified(phone, code);
                        } else {
                            notifyPhoneNotFound();
                            hideProgress();
                        }
                    }

                    @Override
                    public void onErrorResponse(int error, String message) {
                        notifyPhoneNotFound();
                        hideProgress();
                    }
                });
    }


    private void notifyNeedCaptcha() {
        if (view != null)
            view.onNeedCaptcha();
    }

    private void notifyStartLogin() {
        if (view != null)
            view.onStartLogin();
    }

    private void notifyPhoneRegistered(String phone) {
        if (view != null)
            view.onPhoneRegistered(phone);
    }

    private void notifyUnregistered() {
        if (view != null)
            view.onUnregistered();
    }

    /**
     * Callers pass "" for every failure that has no server message, so the view receives an empty
     * string in those cases.
     */
    private void notifyError(String error) {
        if (view != null)
            view.showError(error);
    }

    private void hideProgress() {
        if (view != null)
            view.hideProgress();
    }

    private void notifyRetry() {
        if (view != null)
            view.onRetry();
    }

    private void notifyLoginSuccess() {
        if (view != null)
            view.onLoginSuccess();
    }

    /************验证码输入**************/
    private void notifyCodeVerified(String phone, String code) {
        if (view != null)
            view.onCodeVerified(phone, code);
    }

    private void notifyPhoneNotFound() {
        if (view != null)
            view.onPhoneNotFound();
    }

    @Override
    public void onCallback() {
        // Clearing the view turns every notify method into a no-op; in-flight requests still
        // finish, and a login that succeeds afterwards is still saved and its event still posted.
        view = null;
    }
}
