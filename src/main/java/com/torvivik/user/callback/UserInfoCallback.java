/*
 * Listener told when refreshed user data arrives and when the user's role changes.
 */
package com.torvivik.user.callback;

import com.torvivik.bean.GSQUser;

public interface UserInfoCallback {
    void onUserInfoLoaded(GSQUser user);
    void onRoleChanged();
}
