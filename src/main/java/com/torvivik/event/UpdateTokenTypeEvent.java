/*
 * Event carrying one int type code fixed at construction; the constants name the codes 0 refresh,
 * 1 self-login and 2 uni-login.
 */
package com.torvivik.event;

/**
 * 更新token类型
 */

public class UpdateTokenTypeEvent {

    public static final int UPDATE_TOKEN_TYPE_SELFLOGIN = 1;
    public static final int UPDATE_TOKEN_TYPE_UNILOGIN = 2;
    public static final int UPDATE_TOKEN_TYPE_REFRESH = 0;

    private int mType = 0;

    public UpdateTokenTypeEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

}
