/*
 * Counts named events per app version in a PreferenceStore, keyed as the event ID and version
 * joined by "!@#$!", with "empty" when no version is set. countEvent increments a key, recordFirst
 * sets it to 1 only if absent, and toJsonArray turns stored counts into objects with actionID,
 * version and count. A caller reads getAll, reports it, then passes that same map to clear(Map),
 * which subtracts the sent counts so that increments made in between remain. Only one instance
 * exists, built from the first Context passed to getInstance.
 */
package com.sdk.statistic2345;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.statistic2345.util.PreferenceStore;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件计数
 */
//计数工具
class EventCounter {

    private static final String eventStoreName = SdkConstants.StoreNames.eventStore;

    private static EventCounter instance;

    /**
     * Stays null when the instance was built from a null Context; of the methods that use it, only
     * clear() checks for that.
     */
    private PreferenceStore store;

    //构造方法
    private EventCounter(Context context) {
        //基于sharedPrefence封装的缓存操作
        if (context != null) {
            store = new PreferenceStore(eventStoreName, context);
        }
    }

    /**
     * 单例构造
     */
    public static EventCounter getInstance(Context context) {
        // Contexts passed after the first call are ignored, so the store stays bound to the first
        // one.
        if (instance == null) {
            synchronized (EventCounter.class) {
                if (instance == null) {
                    instance = new EventCounter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 统计事件次数ID
     */
    public void countEvent(String eventId) {
        //事件ID非空时才计数
        if (!TextUtils.isEmpty(eventId)) {
            //按版本号分别计数
            String version;
            version = SdkConfig.appVersion;
            //构建匹配
            String matchKey;
            if (TextUtils.isEmpty(version)) {
                matchKey = eventId + "!@#$!empty";
            } else {
                matchKey = eventId + "!@#$!" + version;
            }

            //计数加一
            int latestValue = store.getInt(matchKey, 0) + 1;
            store.putInt(matchKey, latestValue);
        }
    }

    /**
     * record first,like every lanuch　记录第一次调用，每次启动
     */
    public void recordFirst(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            String version;
            version = SdkConfig.appVersion;
            //拼接匹配内容
            String eventMatchId;
            if (TextUtils.isEmpty(version)) {
                eventMatchId = eventId + "!@#$!empty";
            } else {
                eventMatchId = eventId + "!@#$!" + version;
            }

            //不存在时记为1
            if (!store.contains(eventMatchId)) {
                store.putInt(eventMatchId, 1);
            }
        }
    }

    /**
     * generate json array 获取所有的事件计数
     */
    public JSONArray toJsonArray() {
        Map<String, ?> matchMaps = store.getAll();
        JSONArray jsonArr = null;
        if (matchMaps != null && matchMaps.size() > 0) {
            jsonArr = new JSONArray();
            JSONObject jsonObj = null;
            Set<? extends Map.Entry<String, ?>> matchsets = matchMaps.entrySet();
            Iterator<? extends Map.Entry<String, ?>> itor = matchsets.iterator();
            while (itor.hasNext()) {
                Map.Entry<String, ?> entry = itor.next();
                jsonObj = new JSONObject();
                try {
                    String key = entry.getKey();
                    // The cast relies on every value being an Integer; a failed cast is caught
                    // below and skips only that entry. A count of 1000000 or more is left out of
                    // the array but stays in the store.
                    if (!TextUtils.isEmpty(key) && ((Integer) entry.getValue() < 1000000)) {
                        String version = "";
                        String eventId = null;
                        // eventId!@#$!version
                        try {
                            String[] crashs = key.split("!@#\\$!");
                            // With exactly two parts, the second is the version, where "empty"
                            // means none. Otherwise the whole key is kept and cut at its first
                            // separator below, e.g. "a!@#$!b!@#$!1.0" gives actionID "a" and no
                            // version.
                            if (crashs.length == 2) {
                                eventId = crashs[0];
                                if (!"empty".equals(crashs[1])) {
                                    version = crashs[1];
                                }
                            } else {
                                eventId = key;
                            }
                        } catch (Exception e) {
                            eventId = key;
                            e.printStackTrace();
                        }

                        //application version
                        if (!TextUtils.isEmpty(version)) {
                            jsonObj.put("version", version);
                        }

                        if (!TextUtils.isEmpty(eventId)) {
                            //截取
                            if (eventId.contains("!@#$!")) {
                                eventId = eventId.substring(0, eventId.indexOf("!@#$!"));
                            }
                            jsonObj.put("actionID", eventId);
                        }

                        // The count is the raw stored Integer.
                        jsonObj.put("count", entry.getValue());
                        //数组中添加
                        jsonArr.put(jsonObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArr;
    }

    /**
     * clear cache
     */
    protected void clear() {
        // Removes all counts, including any made since the last getAll.
        if (null != store) {
            store.clear();
        }
    }

    /**
     * The stored counts, as toJsonArray reads them.
     */
    public Map<String, ?> getAll() {
        return store.getAll();
    }

    /**
     * clear the counts of a sent log (what getAll gave); what was counted since stays.
     */
    protected void clear(Map<String, ?> sent) {
        for (Map.Entry<String, ?> entry : sent.entrySet()) {
            // Subtracts what was sent from the current count, e.g. 5 sent while the store now
            // holds 7 leaves 2; a result of 0 or less removes the key.
            int left = store.getInt(entry.getKey(), 0) - (Integer) entry.getValue();
            if (left > 0) {
                store.putInt(entry.getKey(), left);
            } else {
                store.remove(entry.getKey());
            }
        }
    }


}
