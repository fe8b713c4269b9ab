/*
 * Uses boxed Integer so an omitted switch stays null and can be told apart from an explicit 0;
 * unboxing a null value throws a NullPointerException, so callers must check for null first.
 */
package com.torvivik.bean;

/**
 * Settings switches from the config (ConfigInfo.setting); null when the server leaves one out.
 */
public class SettingConfig {
    private Integer accountSecurity;
    private Integer notification;

    public Integer getAccountSecurity() {
        return accountSecurity;
    }

    public void setAccountSecurity(Integer accountSecurity) {
        this.accountSecurity = accountSecurity;
    }

    public Integer getNotification() {
        return notification;
    }

    public void setNotification(Integer notification) {
        this.notification = notification;
    }
}
