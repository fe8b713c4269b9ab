/*
 * Holds the signed-in user's profile as parsed from JSON, mixing public fields with getter and
 * setter pairs. Two helpers turn numeric codes into booleans: isProxyUser compares roleType with
 * ROLE_PROXY, and isTempProxyUser tests isTempAgent.
 */
package com.torvivik.bean;

/**
 * The user profile of /user/baseInfo, kept by UserHelper. roleType 2 is a proxy (agent) user;
 * isTempAgent 1 marks a temporary agent, whose term agentExpireInfo gives.
 */
public class GSQUser {
    public static final int ROLE_PROXY = 2;

    public String uid;
    private String mobile;
    private String nickname;
    private String avatar;
    private int roleType;
    private String inviteCode;
    public String inviteUrl;
    public String taobaoNickname;
    /**
     * A plain int, so a missing value reads 0 and isTempProxyUser returns false.
     */
    public int isTempAgent;
    /**
     * Null when the reply carries no term.
     */
    public AgentExpireInfo agentExpireInfo;
    /**
     * The popup the server asks for, if any; GrowthPopup.isValid tells whether it really asks for
     * one.
     */
    public GrowthPopup growthPopup;
    private int coins;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Only roleType 2 counts; e.g. roleType 1, or a missing value read as 0, gives false.
     */
    public boolean isProxyUser() {
        return roleType == ROLE_PROXY;
    }

    /**
     * Independent of roleType; only the value 1 counts.
     */
    public boolean isTempProxyUser() {
        return isTempAgent == 1;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
