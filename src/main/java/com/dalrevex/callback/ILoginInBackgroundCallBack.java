/*
 * Adds a start signal to IUnionCallback for union logins that run in the background.
 */
package com.dalrevex.callback;

/** A union login in the background, told also when it starts trying the saved accounts. */
public interface ILoginInBackgroundCallBack extends IUnionCallback {
    void onLoginInBackgroundStart();
}
