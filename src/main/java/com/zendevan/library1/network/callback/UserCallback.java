/*
 * Parses the userInfo reply envelope and, for code 200, its data into a User. Any other code, or
 * unreadable data, yields an empty User, so the callback always gets a non-null object that
 * carries the code and msg.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.model.User;

import okhttp3.Response;

/** The reply of userInfo as a User, with the reply's code and msg. */
public class UserCallback extends ResultCallback<User> {
    @Override
    public User parseNetworkResponse(Response response) throws Exception {
        Response2345 r = Response2345Callback.parse(response);
        // getUserInfo returns null for unreadable data; the check below then falls back to an
        // empty User.
        User user = r.code == 200 ? User.getUserInfo(r.data) : null;
        if (user == null) {
            user = new User();
        }
        user.code = r.code;
        user.msg = r.msg;
        return user;
    }

    @Override
    public boolean isSuccess(User response) {
        return response.code == 200;
    }
}
