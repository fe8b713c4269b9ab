/*
 * Screen callbacks LoginPresenter drives for phone check, code verification, login result, errors,
 * retry and progress.
 */
package com.torvivik.login;

public interface LoginView {

    void onNeedCaptcha();

    void onStartLogin();

    void onPhoneRegistered(String phone);

    void onUnregistered();

    void onCodeVerified(String phone, String code);

    void showError(String message);

    void onRetry();

    void onPhoneNotFound();

    void onLoginSuccess();

    void hideProgress();
}
