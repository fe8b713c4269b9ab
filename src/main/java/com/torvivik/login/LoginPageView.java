/*
 * Screen callbacks driven by PhoneLoginManager's request callbacks: phone status, captcha image,
 * code sending, registration flag and failures, plus the user-info result inherited from
 * UserInfoListener.
 */
package com.torvivik.login;

import android.graphics.Bitmap;

public interface LoginPageView extends UserInfoListener {

    void onCaptchaRefreshed();

    void showCaptcha(Bitmap bitmap);

    void onStatusChecked(String phone, boolean registered);

    void onCaptchaRequired();

    void onSendCodeResult(boolean registered, int code, String msg);

    void onCodeSent(boolean registered);

    void onRegisteredChanged(boolean registered);

    void onFailure(int code, String msg);

    void onLoginStart();

    void onLoginFailure(int code, String msg);
}
