// Stand-in for the Alibaba Baichuan login (com.alibaba.baichuan.trade.biz.login.AlibcLogin), not served by any
// registry. There is no Taobao app or account service here: showLogin signs in at once as this device's Taobao
// user (an id made for this run), answering on the main thread; the session lasts until logout.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.login.util.LoginStatus;

import java.util.UUID;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static final String USER = "tb" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    private volatile boolean login;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return login;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        LoginStatus.logining = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                login = true;
                LoginStatus.logining = false;
                callback.onSuccess(0, USER, USER);
            }
        });
    }

    public void logout(final AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                login = false;
                callback.onSuccess(0, null, null);
            }
        });
    }
}
