/*
 * Represents one account entry (mid, phone number, its salted hash, package name, timestamp, pass
 * id and version code) and converts it to and from a flat JSON object whose key names are held in
 * the private constants. parseJson2Object and parseObject2Json use the same keys, so an object
 * written by one reads back through the other. md5PhoneNum produces the hash stored under the flag
 * key, and parseTimeFromCookie turns a cookie string into a timestamp. compareTo orders entries so
 * that sorting puts the latest timestamp first.
 */
package com.dalrevex.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torvivik.common.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有效帐号模型类
 */
public class UnionAccountModel implements Comparable<UnionAccountModel>{

    /**
     * Appended to the phone number before hashing; UnionLoginModel holds the same value, so both
     * classes produce the same hash for the same phone.
     */
    private static final String MD5_PHONE_NUM = "123456";    //手机号md5加密salt
    private static final String KEY_PHONE_NUM = "phone_num"; //key手机号
    private static final String KEY_PACKAGE_NAME = "package_name";  //key包名
    private static final String KEY_TIME_TEMP = "time_temp"; //key时间戳
    private static final String KEY_MID = "mid";  //key应用mid
    private static final String KEY_PHONE_NUM_MD5 = "flag"; //key手机号加密串
    private static final String KEY_PASSID = "pass_id"; //passid
    private static final String KEY_VERSIONCODE = "version_code"; //key版本号

    public static final String MID_WEATHER = "andtqw";  //天气mid
    public static final String MID_MARKET = "andsjzs";  //应用市场mid
    public static final String MID_BROWSER = "andbs";   //浏览器的mid
    public static final String MID_CALENDAR = "andwnl";  //万年历mid
    public static final String MID_XQ_LIANMEN = "andxqlm";
    public static final String MID_TORVIVIK = "andgsq";

    private String mid; //mid
    private String phoneNum;    //手机号
    private String packageName; //包名
    private String phoneNumMd5; //手机号加密串
    /**
     * Kept as a double so a value from parseTimeFromCookie, which may carry a fraction, is stored
     * without loss; it is the only field compareTo reads.
     */
    private double timeStamp; //时间戳
    private String passid;
    private int versionCode;

    /**
     * 按时间戳降序排列，从不返回0
     */
    @Override
    public int compareTo(@NonNull UnionAccountModel o) {
        // A null argument makes this entry sort before it.
        if(o == null){
            return -1;
        }else{
            // With this at 5 and o at 8, 5 >= 8 is false, so it returns 1 and this sorts after o;
            // with both at 5 it returns -1.
            return !(getTimeStamp() >= o.getTimeStamp()) ? 1 : -1;
        }
    }

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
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

    public double getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(double timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * 对手机号进行md5加密
     */
    public static String md5PhoneNum(String phone) {
        // Null or empty input gives an empty string rather than the hash of the salt alone.
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        return Md5Utils.md5(phone + MD5_PHONE_NUM);
    }

    /**
     * json字符串转成实体对象
     *
     * @param json
     *            json字符串
     * @return 返回实体对象
     */
    public static UnionAccountModel parseJson2Object(String json){
        // The instance is created before parsing, so the method never returns null: malformed
        // input yields an object holding whatever fields were set before the exception, and absent
        // keys keep Java defaults (null strings, 0).
        UnionAccountModel unionAccount = new UnionAccountModel();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(KEY_PHONE_NUM)) {
                unionAccount.setPhoneNum(jsonObject.optString(KEY_PHONE_NUM, ""));
            }

            if (jsonObject.has(KEY_PACKAGE_NAME)) {
                unionAccount.setPackageName(jsonObject.optString(KEY_PACKAGE_NAME, ""));
            }

            if (jsonObject.has(KEY_TIME_TEMP)) {
                // optDouble returns 0 when the value cannot be read as a number, so a bad
                // time_temp reads the same as none.
                unionAccount.setTimeStamp(jsonObject.optDouble(KEY_TIME_TEMP, 0));
            }

            if (jsonObject.has(KEY_MID)) {
                unionAccount.setMid(jsonObject.optString(KEY_MID, ""));
            }

            if (jsonObject.has(KEY_PHONE_NUM_MD5)) {
                unionAccount.setPhoneNumMd5(jsonObject.optString(KEY_PHONE_NUM_MD5, ""));
            }

            if(jsonObject.has(KEY_PASSID)){
                unionAccount.setPassid(jsonObject.optString(KEY_PASSID, ""));
            }

            if(jsonObject.has(KEY_VERSIONCODE)) {
                unionAccount.setVersionCode(jsonObject.optInt(KEY_VERSIONCODE, 0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return unionAccount;
    }

    public static String parseObject2Json(UnionAccountModel unionAccount){
        JSONObject jsonObject = new JSONObject();
        if(unionAccount != null){
            try {
                // A null field value makes put remove the key, so unset string fields are left out
                // and read back as null.
                jsonObject.put(KEY_PHONE_NUM, unionAccount.getPhoneNum());
                jsonObject.put(KEY_PACKAGE_NAME, unionAccount.getPackageName());
                // org.json rejects NaN and infinite doubles with JSONException; the catch then
                // leaves the later keys unwritten while the keys already put stay in the output.
                jsonObject.put(KEY_TIME_TEMP, unionAccount.getTimeStamp());
                jsonObject.put(KEY_MID, unionAccount.getMid());
                jsonObject.put(KEY_PHONE_NUM_MD5, unionAccount.getPhoneNumMd5());
                jsonObject.put(KEY_PASSID, unionAccount.getPassid());
                jsonObject.put(KEY_VERSIONCODE, unionAccount.getVersionCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null model gives "{}".
        return jsonObject.toString();
    }


    /**
     * 从cookie中解析参数t作为时间戳，失败返回0
     */
    public static double parseTimeFromCookie(final String cookie){
        double timeTemp = 0;
        if (!TextUtils.isEmpty(cookie)) {
            try {
                String i = cookie;
                // Only a leading "I=" is stripped; the rest is read as &-separated key=value
                // pairs.
                if (i.startsWith("I=")) {
                    i = cookie.substring(2);
                }
                String[] splits = i.split("&");
                if (splits != null && splits.length > 0) {
                    Map<String, String> queryMap = new HashMap<String, String>();
                    for (String val : splits) {
                        String[] vals = val.split("=");
                        // A pair whose value itself contains '=' splits into more than two parts
                        // and is dropped, as is one with an empty key or value; a repeated key
                        // keeps its last value.
                        if (vals != null && vals.length == 2) {
                            String key = vals[0];
                            String value = vals[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                queryMap.put(key, value);
                            }
                        }
                    }
                    // For "I=a=1&t=1500.5" the map is {a=1, t=1500.5} and 1500.5 is returned;
                    // without a t entry Double.valueOf(null) throws and the result stays 0, as it
                    // does for a non-numeric t.
                    String t = queryMap.get("t");
                    try {
                        timeTemp = Double.valueOf(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeTemp;
    }
}
