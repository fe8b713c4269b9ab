/*
 * Carries one login record (cookie, mid, phone number, its salted hash, package name and
 * timestamp) and converts it to and from flat JSON. It uses the same key names and salt as
 * UnionAccountModel, adds a cookie key and holds the timestamp as a long, and has no pass id or
 * version code. buildUnionLoginModel fills the fields from arguments and derives the hash through
 * md5PhoneNum; parseJson2Object and parseObject2Json read and write the same keys, so a record
 * survives a round trip.
 */
package com.dalrevex.model;

import android.text.TextUtils;

import com.torvivik.common.Md5Utils;

import org.json.JSONObject;

/**
 * des:账号登录实体类
 */
public class UnionLoginModel {

    private static final String MD5_PHONE_NUM = "123456";    //手机号md5加密salt
    private static final String KEY_PHONE_NUM = "phone_num"; //key手机号
    private static final String KEY_PACKAGE_NAME = "package_name";  //key包名
    private static final String KEY_TIME_TEMP = "time_temp"; //key时间戳
    private static final String KEY_MID = "mid";  //key应用mid
    private static final String KEY_PHONE_NUM_MD5 = "flag"; //key手机号加密串
    private static final String KEY_COOKIE = "cookie"; //key cookie

    private String cookie; //cookie
    private String mid; //mid
    private String phoneNum;    //手机号
    private String packageName; //包名
    private String phoneNumMd5; //手机号加密串
    /**
     * A long, unlike the double in UnionAccountModel; buildUnionLoginModel leaves it at 0.
     */
    private long timeStamp; //时间戳

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPhoneNumMd5() {
        return phoneNumMd5;
    }

    public void setPhoneNumMd5(String phoneNumMd5) {
        this.phoneNumMd5 = phoneNumMd5;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * json字符串转成实体对象
     *
     * @param json
     *            json字符串
     * @return 返回实体对象
     */
    public static UnionLoginModel parseJson2Object(String json){
        UnionLoginModel unionLogin = null;
        // Empty or null input returns null; malformed JSON still returns an object with whatever
        // fields were set before the exception, and absent keys keep their defaults.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        unionLogin = new UnionLoginModel();

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(KEY_PHONE_NUM)) {
                unionLogin.setPhoneNum(jsonObject.optString(KEY_PHONE_NUM, ""));
            }

            if (jsonObject.has(KEY_PACKAGE_NAME)) {
                unionLogin.setPackageName(jsonObject.optString(KEY_PACKAGE_NAME, ""));
            }

            if (jsonObject.has(KEY_TIME_TEMP)) {
                // optLong truncates a fractional number, so 1500.7 is stored as 1500, and gives 0
                // when the value is not numeric.
                unionLogin.setTimeStamp(jsonObject.optLong(KEY_TIME_TEMP, 0));
            }

            if (jsonObject.has(KEY_MID)) {
                unionLogin.setMid(jsonObject.optString(KEY_MID, ""));
            }

            if (jsonObject.has(KEY_PHONE_NUM_MD5)) {
                unionLogin.setPhoneNumMd5(jsonObject.optString(KEY_PHONE_NUM_MD5, ""));
            }

            if(jsonObject.has(KEY_COOKIE)){
                unionLogin.setCookie(jsonObject.optString(KEY_COOKIE, ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return unionLogin;
    }

    /**
     * 将实体类转化成json字符串
     */
    public static String parseObject2Json(UnionLoginModel unionLogin){
        JSONObject jsonObject = new JSONObject();
        // A null model yields "{}"; null string fields are dropped by put, so they read back as
        // null.
        if(null != unionLogin){
            try {
                jsonObject.put(KEY_PHONE_NUM, unionLogin.getPhoneNum());
                jsonObject.put(KEY_PACKAGE_NAME, unionLogin.getPackageName());
                jsonObject.put(KEY_TIME_TEMP, unionLogin.getTimeStamp());
                jsonObject.put(KEY_MID, unionLogin.getMid());
                jsonObject.put(KEY_PHONE_NUM_MD5, unionLogin.getPhoneNumMd5());
                jsonObject.put(KEY_COOKIE, unionLogin.getCookie());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * 对手机号进行md5加密
     */
    public static String md5PhoneNum(String phone){
        // Same salt and hashing as UnionAccountModel.md5PhoneNum, so both give equal results for
        // one phone number.
        if(TextUtils.isEmpty(phone)){
            return "";
        }
        return Md5Utils.md5(phone + MD5_PHONE_NUM);
    }

    public static UnionLoginModel buildUnionLoginModel(String mid, String phone, String packageName, String cookie){
        UnionLoginModel unionLogin = new UnionLoginModel();
        unionLogin.setMid(mid);
        unionLogin.setPhoneNum(phone);
        unionLogin.setPackageName(packageName);
        unionLogin.setCookie(cookie);
        // The hash is derived here from phone so the two fields stay consistent; an empty or null
        // phone gives an empty hash.
        unionLogin.setPhoneNumMd5(md5PhoneNum(phone));
        return unionLogin;
    }
}
