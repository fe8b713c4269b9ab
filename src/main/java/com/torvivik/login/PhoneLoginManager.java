/*
 * Drives a phone-and-SMS-code login through UserCenter2345Manager and reports each step to a
 * LoginPageView. checkPhone queries whether the number is registered. PhoneStatusCallback records
 * the answer in registered and at once sends a code on the matching path, and sendVerifyCode and
 * loginWithPhone later pick their request by the same flag. Cookies from responses are kept
 * through saveCookie in the inherited cookie field and sent with later code, captcha and login
 * requests. A send answered with 305 triggers refreshCaptcha, whose image reaches showCaptcha, and
 * a successful login ends in fetchUserInfo, whose result goes to the same view as a
 * UserInfoListener.
 */
package com.torvivik.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.callback.ResultCallback;
import com.zendevan.library1.network.request.UserCenterRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PhoneLoginManager extends UserInfoPresenter {
    /**
     * Same object as the inherited listener, kept with its screen type; onCallback only nulls
     * listener, so this reference stays in place.
     */
    private LoginPageView view;

    /**
     * Set only by PhoneStatusCallback and false until a status of "1" arrives, so sending or
     * logging in before checkPhone answers takes the unregistered path.
     */
    private boolean registered;

    public PhoneLoginManager(LoginPageView listener) {
        super(listener);
        this.view = listener;
    }

    /**
     * The answer arrives in PhoneStatusCallback, which also sends the first code without a further
     * call from the view.
     */
    public void checkPhone(String phone) {
        queryPhoneStatus(UserCenterConfig.MID, phone);
    }

    /**
     * Branches on the flag from the last status check and sends the stored cookie together with
     * the given captcha.
     */
    public void sendVerifyCode(String phone, String captcha) {
        if (registered)
            sendRegisteredCode(phone, cookie, captcha);
        else
            sendUnregisteredCode(phone, cookie, captcha);
    }

    /**
     * Registered numbers go through loginWithRegisteredPhone and the others through
     * loginWithUnRegisterPhone; both hand the result to LoginCallback.
     */
    public void loginWithPhone(String phone, String code) {
        if (registered)
            loginRegistered(cookie, UserCenterConfig.MID, phone, code);
        else
            loginUnregistered(cookie, UserCenterConfig.MID, phone, code);
    }

    public void refreshCaptcha() {
        // As in every request method below, a null request from UserCenter2345Manager is skipped,
        // and the view then gets no callback at all.
        UserCenterRequest captchaRequest = UserCenter2345Manager.getInstance().fetchCaptcha(UserCenterConfig.MID, cookie);//刷新图形验证码
        if (captchaRequest != null) {
            captchaRequest.execute(new CaptchaCallback(this));
        }
    }

    private LoginPageView getView() {
        return view;
    }

    private void setRegistered(boolean registered) {
        this.registered = registered;
    }

    private void queryPhoneStatus(String mid, final String phone) {
        // Sent with a null cookie; the status response supplies the cookie used by the code
        // request that follows.
        UserCenterRequest request = UserCenter2345Manager.getInstance().getPhoneStatus(null, mid, phone);
        if (request != null) {
            request.execute(new PhoneStatusCallback(this, phone));
        }
    }

    private void sendRegisteredCode(String phone, String cookie, String captcha) {
        String mid = UserCenterConfig.MID;
        // An empty MID skips the request with no view callback; sendUnregisteredCode behaves the
        // same way.
        if (!TextUtils.isEmpty(mid)) {
            UserCenterRequest
                    request = UserCenter2345Manager.getInstance().sendMsgForRegistered(mid, phone, cookie, captcha);
            if (request != null) {
                // The flag tells SendCodeCallback which path it serves, and every view call it
                // makes carries that flag.
                request.execute(new SendCodeCallback(this, true));
            }
        }
    }

    private void sendUnregisteredCode(String phone, String cookie, String captcha) {
        String mid = UserCenterConfig.MID;
        if (!TextUtils.isEmpty(mid)) {
            UserCenterRequest request = UserCenter2345Manager.getInstance().sendMsgForUnRegister(mid, phone, cookie, captcha);
            if (request != null) {
                request.execute(new SendCodeCallback(this, false));
            }
        }
    }

    private void loginRegistered(String cookie, String mid, String phone,
                                 String code) {
        UserCenterRequest
                requestLogin = UserCenter2345Manager.getInstance().loginWithRegisteredPhone(cookie, mid, phone, code);
        if (requestLogin != null) {
            // Both login paths share LoginCallback, which fetches user info on success.
            requestLogin.execute(new LoginCallback(this));
        }
    }

    private void loginUnregistered(String cookie, String mid, String phone,
                                   String code) {
        UserCenterRequest
                requestRegister = UserCenter2345Manager.getInstance().loginWithUnRegisterPhone(cookie, mid, phone, code);
        if (requestRegister != null) {
            requestRegister.execute(new LoginCallback(this));
        }
    }

    /**********获取图形码**********/
    public static class CaptchaCallback extends ResultCallback {
        /**
         * Held weakly, so a pending captcha request does not keep the manager alive.
         */
        private WeakReference<PhoneLoginManager> managerRef;
        /**
         * Its delivery is used to post every view call in this callback, whereas the other
         * callbacks here call the view directly.
         */
        private OKHttpClientManager httpClient;

        public CaptchaCallback(PhoneLoginManager manager) {
            managerRef = new WeakReference<>(manager);
            httpClient = OKHttpClientManager.getInstance();
        }

        @Override
        public void onBeforeRequest(Request request) {
            super.onBeforeRequest(request);
            PhoneLoginManager manager = managerRef.get();
            // Before the request goes out, the view is told that a new captcha is loading.
            if (manager != null) {
                final LoginPageView view = manager.getView();
                if (view != null)
                    httpClient.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            view.onCaptchaRefreshed();
                        }
                    });
            }
        }


        /**
         * Captcha failures are reported through onLoginFailure with ERROR_CODE and
         * NETWORK_ERROR_MSG.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                final LoginPageView view = manager.getView();
                if (view != null) {
                    httpClient.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            view.onLoginFailure(ERROR_CODE, NETWORK_ERROR_MSG);
                        }
                    });
                }
            }
        }

        /**
         * Handles the body itself instead of returning it: the bitmap goes to showCaptcha, the
         * Set-Cookie header goes to saveCookie, and "" is returned as the result.
         */
        @Override
        public Object parseNetworkResponse(Response response) {
            PhoneLoginManager manager = managerRef.get();
            if (manager != null && response != null) {
                InputStream inputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    // decodeStream returns null for data it cannot decode, and that null is still
                    // posted to showCaptcha.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    String cookies = response.header("Set-Cookie");
                    // Kept only if it contains PHPSESSID; when kept, the next sendVerifyCode sends
                    // this cookie.
                    manager.saveCookie(cookies);

                    final LoginPageView view = manager.view;
                    if (view != null) {
                        this.httpClient.getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                view.showCaptcha(bitmap);
                            }
                        });
                    }
                } catch (Exception e){
                    // Any exception while reading, decoding or saving the cookie goes through
                    // onError, so the view sees onLoginFailure.
                    onError(e);
                } finally {
                    // The stream is closed on every path, and a failure to close it is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return "";
        }

        /**
         * Reports the same way as onError.
         */
        @Override
        public void onResultFailed(Object object) {
            super.onResultFailed(object);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                final LoginPageView view = manager.getView();
                if (view != null) {
                    httpClient.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            view.onLoginFailure(ERROR_CODE, NETWORK_ERROR_MSG);
                        }
                    });
                }
            }
        }
    }

    /********检查电话是否被注册*******/
    public static class PhoneStatusCallback extends Response2345Callback {
        /**
         * The phone is kept both to send the code and to echo the number back to onStatusChecked.
         */
        WeakReference<PhoneLoginManager> managerRef;
        private String phone;

        public PhoneStatusCallback(PhoneLoginManager manager, String phone) {
            managerRef = new WeakReference<>(manager);
            this.phone = phone;
        }

        @Override
        public void onBeforeRequest(Request request) {
            super.onBeforeRequest(request);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                view.onLoginStart();
            }
        }

        /**
         * The library passes an Object, which is cast here; handleResponse holds the logic. The
         * other callbacks follow the same pattern.
         */
        @Override
        public void onResponse(Object object) {
            handleResponse((Response2345) object);
        }

        public void handleResponse(Response2345 response2345) {
            super.onResponse(response2345);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                if (response2345 != null) {
                    // Only code 200 is parsed; any other code goes to onFailure with the server's
                    // code and msg.
                    if (response2345.code == 200) {
                        /**解析结果，看看是否被注册过。**/
                        String cookie = response2345.Set_Cookie;//获取返回来的 Cookie
                        if (cookie == null)//判断是否为空
                            cookie = "";
                        // saveCookie keeps the value only if it contains PHPSESSID, while the code
                        // request below uses this value as received.
                        manager.saveCookie(cookie);//保存 Cookie
                        try {
                            // A data string that is not JSON throws and is caught below, so it
                            // goes to onError and reaches the view as ERROR_CODE and
                            // NETWORK_ERROR_MSG.
                            JSONObject json = new JSONObject(response2345.data);
                            String status = json.optString("status");
                            // A status other than "1" or "0", including a missing one (optString
                            // gives ""), changes nothing and calls no view method.
                            if (status.equals("1")) {//1代表注册过、0代表没有被注册过
                                manager.setRegistered(true);
                                // The code is sent before the view hears the status, with no
                                // captcha; if that send is answered with 305, SendCodeCallback
                                // refreshes the captcha.
                                manager.sendRegisteredCode(phone, cookie, null);/************发送给用户手机上**********/
                                if(view != null)
                                    view.onStatusChecked(phone, true);
                            } else if (status.equals("0")) {
                                manager.setRegistered(false);
                                manager.sendUnregisteredCode(phone, cookie, null);
                                if(view != null)
                                    view.onStatusChecked(phone, false);
                            }

                        } catch (Exception e) {
                            onError(e);
                        }
                    } else { /**Code 不等于 200 即失败**/
                        if(view != null)
                           view.onFailure(response2345.code, response2345.msg);
                    }
                }

            }
        }

        @Override
        public void onResultFailed(Object object) {
            Response2345 response2345 = (Response2345) object;
            handleFailure(response2345);
        }

        public void handleFailure(Response2345 response2345) {
            super.onResultFailed(response2345);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                // A null response reports nothing.
                if (view != null && response2345 != null)
                   view.onFailure(response2345.code, response2345.msg);
            }
        }

        @Override
        public void onError(Exception e) {
            // Network errors reach the view as onFailure with ERROR_CODE and NETWORK_ERROR_MSG.
            super.onError(e);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                if (view != null)
                    view.onFailure(ERROR_CODE, NETWORK_ERROR_MSG);
            }
        }
    }

    /***发送验证码到用户手机上***/
    public static class SendCodeCallback extends Response2345Callback {
        /**
         * Held weakly, so a pending send does not keep the manager alive.
         */
        private WeakReference<PhoneLoginManager> managerRef;
        /**
         * Whether the code goes to a registered phone; passed to every view call.
         */
        private boolean registeredFlag;

        public SendCodeCallback(PhoneLoginManager manager, boolean registered) {
            managerRef = new WeakReference<>(manager);
            registeredFlag = registered;
        }

        @Override
        public void onBeforeRequest(Request request) {
            super.onBeforeRequest(request);
            // Before each send, the view learns which path, registered or not, is in use.
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                if (view != null)
                    view.onRegisteredChanged(registeredFlag);
            }
        }

        @Override
        public void onResponse(Object object) {
            handleResponse((Response2345) object);
        }

        public void handleResponse(Response2345 response2345) {
            super.onResponse(response2345);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null && response2345 != null) {
                // A non-200 code arriving here is ignored; send failures are reported only through
                // onResultFailed and onError.
                if (response2345.code == 200) {
                    String cookie = response2345.Set_Cookie;
                    if (cookie == null)
                        cookie = "";
                    // The cookie from the send response replaces the stored one when it contains
                    // PHPSESSID, and loginWithPhone then sends it.
                    manager.saveCookie(cookie);

                    LoginPageView view = manager.getView();
                    if (view != null)
                        view.onCodeSent(registeredFlag);
                }
            }
        }

        @Override
        public void onResultFailed(Object object) {
            Response2345 response2345 = (Response2345) object;
            handleFailure(response2345);
        }

        public void handleFailure(Response2345 response2345) {
            super.onResultFailed(response2345);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null && response2345 != null) {
                LoginPageView view = manager.getView();
                // Code 305 makes the view show a captcha prompt and fetches a new image. Every
                // other code reaches onSendCodeResult together with the flag.
                if (response2345.code == 305) {
                    if (view != null)
                        view.onCaptchaRequired();
                    manager.refreshCaptcha();//验证码
                } else {
                    view.onSendCodeResult(registeredFlag, response2345.code, response2345.msg);
                }
            }
        }
        /**
         * Network errors reach onSendCodeResult with ERROR_CODE, NETWORK_ERROR_MSG and the same
         * flag.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            PhoneLoginManager manager = managerRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                if (view != null)
                    view.onSendCodeResult(registeredFlag, ERROR_CODE, NETWORK_ERROR_MSG);
            }

        }
    }

    /***用手机号和验证码登录***/
    public static class LoginCallback extends Response2345Callback {
        /**
         * Held weakly, so the manager can be collected while a login is in flight.
         */
        WeakReference<PhoneLoginManager> presenterRef;

        public LoginCallback(PhoneLoginManager manager) {
            presenterRef = new WeakReference<>(manager);
        }

        @Override
        public void onBeforeRequest(Request request) {
            super.onBeforeRequest(request);
            PhoneLoginManager manager = presenterRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                // onStart2 comes from UserInfoListener and marks the start of the login request.
                if (view != null)
                    view.onStart2();
            }
        }

        @Override
        public void onResponse(Object object) {
            handleResponse((Response2345) object);
        }

        public void handleResponse(Response2345 response2345) {
            super.onResponse(response2345);
            PhoneLoginManager presenter = presenterRef.get();
            if (presenter != null && response2345 != null) {
                // On 200 nothing is shown yet, because the view hears of success only through
                // fetchUserInfo's onSuccess; any other code arriving here is ignored.
                if (response2345.code == 200) {
                    /*获取用户信息*/
                    presenter.fetchUserInfo(response2345.cookie);//请求 userInfo
                }
            }
        }

        @Override
        public void onResultFailed(Object object) {
            Response2345 response2345 = (Response2345) object;
            handleFailure(response2345);
        }

        public void handleFailure(Response2345 response2345) {
            super.onResultFailed(response2345);
            if (response2345 != null) {
                PhoneLoginManager presenter = presenterRef.get();
                if (presenter != null) {
                    LoginPageView view = presenter.getView();
                    // Login failures and network errors both go to UserInfoListener.onError, the
                    // same method that user-info failures use.
                    if (view != null)
                        view.onError(response2345.code, response2345.msg);
                }

            }
        }
        @Override
        public void onError(Exception e) {
            super.onError(e);
            PhoneLoginManager manager = presenterRef.get();
            if (manager != null) {
                LoginPageView view = manager.getView();
                if (view != null) {
                    view.onError(ERROR_CODE, NETWORK_ERROR_MSG);
                }
            }
        }
    }
}
