/*
 * Keeps each distinct error message once in a private SharedPreferences store and turns the stored
 * entries into a JSON array for reporting. saveMessage keys an entry by the MD5 of the message
 * text and stores the message, caller and app version joined by the "!@#$!" separator; toJsonArray
 * splits them back into fields. After a send, passing the map from getAll to clear2(Map) removes
 * just those keys, so messages saved in the meantime remain, while clear2() removes everything.
 */
package com.sdk.statistic2345;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sdk.statistic2345.util.DateUtil;
import com.sdk.statistic2345.util.Md5Util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出错日志缓存
 */
//出错日志信息
public class ErrorCache {

    private SharedPreferences prefs;

    //构造方法
    public ErrorCache(Context context) {
        // The Context must not be null, since getSharedPreferences is called on it without a
        // check.
        prefs = context.getSharedPreferences(SdkConstants.StoreNames.errorStore, Context.MODE_PRIVATE);
    }

    /**
     * save error message.直接传递值进行处理
     *
     * @param msg
     */
    public void saveMessage(String msg) {
        // The "empty" caller is left out of the tag field by toJsonArray.
        saveMessage("empty", msg);
    }

    /**
     * save error message
     * [调用端,调用信息]
     */
    public void saveMessage(String callerName, String msg) {
        //调用信息非空时才记录
        if (!TextUtils.isEmpty(msg)) {
            //以信息的MD5作为键
            String encMsg = Md5Util.md5(msg);
            //同一信息只记录一次
            if (!prefs.contains(encMsg)) {
                String errMsg = "";
                // An empty caller is stored as "empty", so a stored value holds exactly two
                // separators unless the message or caller contains "!@#$!" itself.
                if (!TextUtils.isEmpty(callerName)) {
                    //拼接调用信息以及调用端
                    errMsg = msg + "!@#$!" + callerName;
                } else {
                    errMsg = msg + "!@#$!" + "empty";
                }
                //拼接版本号
                errMsg += "!@#$!" + SdkConfig.appVersion;
                //操作存储信息
                prefs.edit().putString(encMsg, errMsg).apply();
            }

        }
    }

    /**
     * prepare diagnosis log.json格式
     */
    public JSONArray toJsonArray() {
        //从缓存中读取所有的错误信息

        Map<String, ?> allData = prefs.getAll();
        JSONArray jsonArray;
        //如果存在Map，则把Map转换成为json
        if (allData != null && allData.size() >= 1) {
            jsonArray = new JSONArray();
            try {
                //以键值对的形式返回Set集合
                Set<? extends Map.Entry<String, ?>> entrySet = allData.entrySet();
                Iterator<? extends Map.Entry<String, ?>> itor = entrySet.iterator();
                while (itor.hasNext()) {
                    Map.Entry<String, ?> entry = itor.next();
                    //获取键
                    String msgMD5 = entry.getKey();
                    //获取值
                    String errMsg = (String) entry.getValue();
                    if (TextUtils.isEmpty(msgMD5)) {
                        continue;
                    } else if (TextUtils.isEmpty(errMsg)) {
                        continue;
                    }
                    JSONObject jsonObj = new JSONObject();
                    //获取当前时间
                    jsonObj.put("date", DateUtil.getCurrentDate());
                    jsonObj.put("time", DateUtil.getCurrentTime());
                    // split takes a regex, hence the escaped '$'. A message containing the
                    // separator gives more than three parts and is sent whole under msg, as is a
                    // value whose version part is empty, since split drops trailing empty strings.
                    String[] tmps = errMsg.split("!@#\\$!");
                    //信息、调用端、版本三个值
                    if (tmps.length == 3) {
                        if (!TextUtils.isEmpty(tmps[0])) {
                            jsonObj.put("msg", tmps[0]);
                        }
                        //调用端，可以为空
                        if (!TextUtils.isEmpty(tmps[1]) && !"empty".equals(tmps[1])) {
                            jsonObj.put("tag", tmps[1]);
                        }
                        //添加版本信息
                        if (!TextUtils.isEmpty(tmps[2]) && !"empty".equals(tmps[2])) {
                            jsonObj.put("version", tmps[2]);
                        }
                    } else {
                        jsonObj.put("msg", errMsg);
                    }
                    //添加信息的MD5
                    jsonObj.put("msgMD5", msgMD5);
                    jsonArray.put(jsonObj);
                }

            } catch (JSONException jsone) {
                jsone.printStackTrace();

            }
        } else {
            // Returns null rather than an empty array when nothing is stored; a JSONException ends
            // the loop, and the array built so far is returned.
            return null;
        }
        return jsonArray;
    }

    /**
     * clear cache 清空日志
     */
    @SuppressLint("NewApi")
    public void clear2() {
        prefs.edit().clear().apply();
    }

    /**
     * The stored messages, keyed by their MD5, as toJsonArray reads them.
     */
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * clear the messages of a sent log (what getAll gave); those saved since stay.
     */
    public void clear2(Map<String, ?> sent) {
        // saveMessage never overwrites an existing key, so every key in sent still holds the value
        // that was reported.
        SharedPreferences.Editor editor = prefs.edit();
        for (String msgMD5 : sent.keySet()) {
            editor.remove(msgMD5);
        }
        editor.apply();
    }
}
