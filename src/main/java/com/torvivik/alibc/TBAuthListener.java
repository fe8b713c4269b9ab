/*
 * TBAuthManager calls onAuthSuccess with a non-empty code, and onAuthCancel when the code is
 * empty.
 */
package com.torvivik.alibc;

/**
 * Receives the outcome of the Taobao authorisation page that TBAuthManager opened: the authorisation code, or
 * that the user left without one.
 */
public interface TBAuthListener {
    void onAuthSuccess(String code);

    void onAuthFailed(String message, int source);

    void onAuthCancel();

    void onAuthError(String message, int source);
}
