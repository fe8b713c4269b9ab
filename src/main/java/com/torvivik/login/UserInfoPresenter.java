/*
 * Fetches the user's profile for a cookie through UserCenter2345Manager and hands the parsed User
 * to a UserInfoListener. fetchUserInfo starts the request. UserInfoRequestCallback parses the
 * reply, keeps any new session cookie through saveCookie, and reports success or failure. The
 * listener is held strongly here until onCallback clears it, while each callback holds the
 * listener and the presenter only weakly.
 */
package com.torvivik.login;

import android.text.TextUtils;
import android.util.Log;

import com.torvivik.base.Callback;

import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;

import java.lang.ref.WeakReference;

import okhttp3.Request;

/*******
 * 根据 Cookie 获取用户信息。
 *********/
public class UserInfoPresenter implements Callback {

    /**
     * Last accepted session cookie; PhoneLoginManager reads this field when it sends its requests.
     */
    public String cookie;
    /**
     * Once onCallback has cleared it, later fetches pass null, and their callbacks then notify
     * nobody.
     */
    public UserInfoListener listener;

    /**
     * Code used in place of a server code for exceptions and network errors.
     */
    protected static final int ERROR_CODE = 500;
    protected static final String NETWORK_ERROR_MSG = "网络错误";


    public UserInfoPresenter(UserInfoListener listener) {
        this.listener = listener;
    }

    protected void saveCookie(String cookie) {
        // Only values containing PHPSESSID replace the field, so null, "" or other headers keep
        // the previous cookie. For example, "PHPSESSID=ab12; path=/" is stored, but "uid=7" is
        // not.
        if (cookie != null && cookie.contains("PHPSESSID")) {
            this.cookie = cookie;
        }
    }

    public void fetchUserInfo(String cookie) {
        UserCenterRequest
                request = UserCenter2345Manager.getInstance().userInfo(cookie);
        if (request != null) {
            // onSuccess later reports the cookie passed in here, not the one saved from the
            // response.
            request.execute(new UserInfoRequestCallback(this, listener, cookie));
        }
    }
/*******************************
 * 将 User 的信息通过重写方法，获得到 User 的具体信息。
 **********************************/
    public static class UserInfoRequestCallback extends Response2345Callback {
        private WeakReference<UserInfoListener> listenerRef;
        private WeakReference<UserInfoPresenter> presenterRef;

        /**
         * Cookie the request was sent with, returned unchanged to onSuccess.
         */
        private String cookie;

        public UserInfoRequestCallback(UserInfoPresenter presenter, UserInfoListener listener, String cookie) {

            listenerRef = new WeakReference<>(listener);
            presenterRef = new WeakReference<>(presenter);
            this.cookie = cookie;
        }

        @Override
        public void onBeforeRequest(Request request) {
            super.onBeforeRequest(request);

        }

        //请求失败，回到 onResultFailed(Object object)。在通过 handleFailure(Response2345 response2345)
        @Override
        public void onResultFailed(Object object) {
            Response2345 response2345 = (Response2345) object;
            handleFailure(response2345);
        }

        @Override
        public void onResponse(Object object) {
            handleResponse((Response2345) object);
        }
        //接到数据后，通过 handleResponse((Response2345) object)；方法获取数据：得到 response.data
        public void handleResponse(Response2345 response2345) {
            super.onResponse(response2345);
            UserInfoListener listener = listenerRef.get();
            // A collected listener, a null response or empty data skips parsing and calls no
            // listener method; only the log below still runs.
            if (listener != null && response2345 != null &&
                    !TextUtils.isEmpty(response2345.data)) {
                UserInfoPresenter presenter = presenterRef.get();
                if(presenter != null) {
                    // Saving needs only the presenter, and if it has been collected, the listener
                    // is still told.
                    presenter.saveCookie(response2345.Set_Cookie);
                }
                try {
                    User user = User.getUserInfo(response2345.data);
                    // A null parse result becomes an empty User, so the code and msg below are
                    // still delivered.
                    if (user == null) {
                        user = new User();
                    }
                    user.code = response2345.code;//服务器返回来的 code 值
                    user.msg = response2345.msg;//服务器返回来的 msg 值
                    listener.onSuccess(user, cookie);
                } catch (Exception e) {
                    // A parse exception is reported to the listener like a network error.
                    onError(e);
                }
            }
            // Logs the server code, or that the response was null, on every call.
            Log.e("UserInfoLog", "UserInfo:" + (response2345 == null ? "response == null" :
                    response2345.code));
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            UserInfoListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError(ERROR_CODE, NETWORK_ERROR_MSG);
            }
        }

        public void handleFailure(Response2345 response2345) {
            super.onResultFailed(response2345);
            if (response2345 != null) {
                UserInfoListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onError(response2345.code, response2345.msg);
                }
            }
        }
    }
    //释放 listener 引用
    @Override
    public void onCallback() {
        listener = null;
    }
}
