/*
 * authorize ends every path with onAuthEnd, after exactly one of skip, success, cancel or error.
 */
package com.torvivik.alibc;

/**
 * Follows TBAuthManager.authorize (the Taobao sign-in through the trade SDK): start, then success, skip (already
 * signed in), cancel or error, then end.
 */
public interface AlibcCallback {
    void onAuthStart();

    void onAuthSuccess();

    void onAuthSkip();

    void onAuthEnd();

    void onAuthCancel();

    void onAuthError();

    void onAuthTimeout();
}
