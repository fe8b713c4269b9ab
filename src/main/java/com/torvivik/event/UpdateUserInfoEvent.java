/*
 * Event carrying a login-state code, LOGIN 1 or LOGOUT 2, set in the constructor and changeable by
 * its setter; any int is accepted.
 */
package com.torvivik.event;

public class UpdateUserInfoEvent {
    public static final int LOGOUT = 2;//退出登录
    public static final int LOGIN = 1;//登录
    private int updateType;


    public UpdateUserInfoEvent(int type) {
        updateType = type;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
