/*
 * User-info results: a start signal, the parsed user with its cookie, or an error code and
 * message.
 */
package com.torvivik.login;

import com.zendevan.library1.model.User;

/******
 * 获取 UserInfo 的接口回调
 ******/
public interface UserInfoListener {
    void onStart2();

    void onSuccess(User user, String cookie);

    void onError(int code, String msg);
}
