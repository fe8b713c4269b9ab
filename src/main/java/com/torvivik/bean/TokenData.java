/*
 * Holds only the refreshed token string, which is null if the reply omits it.
 */
package com.torvivik.bean;

/**
 * Reply of /user/refreshToken: the new login token.
 */
public class TokenData {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
