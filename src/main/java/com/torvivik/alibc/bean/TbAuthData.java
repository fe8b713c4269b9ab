/*
 * Holds the one field read from that reply, the bound account's nickname.
 */
package com.torvivik.alibc.bean;

/**
 * Reply of /user/taobaoAuthorization: the Taobao account now bound.
 */
public class TbAuthData {
    public String taobaoNickname;
}
