/*
 * Callback that reports a failure as a single integer code.
 */
package com.torvivik.user.callback;

public interface ErrorCallback {
    void onError(int code);
}
