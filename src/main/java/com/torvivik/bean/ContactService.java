/*
 * Holds the customer service WeChat account and phone number from the config; each stays null when
 * the config omits it.
 */
package com.torvivik.bean;

/**
 * Customer service contacts from the config.
 */
public class ContactService {
    private String wechatNo;
    private String servicePhone;

    public String getWechatNo() {
        return wechatNo;
    }

    public void setWechatNo(String wechatNo) {
        this.wechatNo = wechatNo;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }
}
