/*
 * Serializable bundle of four coupon-related link strings, with no logic.
 */
package com.torvivik.bean;

import java.io.Serializable;

public class Coupon implements Serializable {
    public String couponClickUrl;
    public String clickUrl;
    public String h5Url;
    public String deeplinkUrl;
}
