/*
 * Plain bean: every field has its own getter and setter, and no field is derived from another, so
 * each one must be set on its own when a login is built or restored.
 */
package com.torvivik.bean;

import com.zendevan.library1.model.User;

/**
 * The login of the app's server (reply of /user/login and union login), kept by UserHelper: passId and salt make
 * the sign key, token goes with each request; tokenTime is when the token was stored. code 1 from the union login
 * means "not logged in there".
 */
public class LoginInfo {
    private String passId;
    private String salt;
    private String token;
    /**
     * Reads 0 until setTokenTime is called, so 0 means the time was never recorded.
     */
    private long tokenTime;
    private String starPassid;
    private String id;
    private String phone;
    /**
     * Kept as one opaque string; nothing here parses it.
     */
    private String cookie;
    /**
     * A plain int, so a reply without a code reads 0; only the value 1 has the meaning described
     * above.
     */
    private int code;
    /** The union-login account the login came from (UnionHelper, BindAccountActivity). */
    private User user;

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public String getStarPassid() {
        return starPassid;
    }

    public void setStarPassid(String starPassid) {
        this.starPassid = starPassid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
