/*
 * Receives login or logout results: onSuccess gets the SDK result code, and onFailure gets a code
 * and message, with -1 for errors raised locally.
 */
package com.torvivik.alibc;

public interface AuthCallback {
    void onSuccess(int loginResult);

    void onFailure(int code, String msg);
}
