/*
 * Outcome hooks of a union login: the cookie and User on success, or a bare error or timeout
 * signal.
 */
package com.dalrevex.callback;

import com.zendevan.library1.model.User;

/** The outcome of a union login: the new login cookie and its user, or an error or timeout. */
public interface IUnionCallback {
    void onSuccess(String cookie, User user);

    void onError();

    void onTimeOut();
}
