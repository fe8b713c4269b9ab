/*
 * Collects app analytics: init stores its settings in SdkConfig and starts a first upload, while
 * saveEvent, saveSingleEvent and saveError cache events and errors through EventCounter and
 * ErrorCache. sendStartLog checks the settings, connectivity, a once-per-day stamp in shared
 * preferences and a static in-progress flag. It then runs a background thread that requests a
 * session over HTTPS, keeps that session's cookie values, and posts an encoded log signed with an
 * MD5 over the data and those values. The log joins a device header with the cached errors and
 * event counts, which are cleared only after the server reports success. Uploads are refused until
 * init has stored a key and a project name.
 */
package com.sdk.statistic2345;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sdk.statistic2345.util.DataEncoder;
import com.sdk.statistic2345.util.Logger;
import com.sdk.statistic2345.util.Md5Util;
import com.sdk.statistic2345.util.NetworkUtil;
import com.sdk.statistic2345.util.DateUtil;
import com.sdk.statistic2345.util.PackageInfoUtil;
import com.sdk.statistic2345.util.XorEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statistic {

    /**
     * Set just before the upload thread starts and reset at the end of its run; while true,
     * sendStartLog returns at once, so a second upload is not started on top of a running one.
     */
    private static boolean sLogSending = false;
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance, so
     * sendStartLog's synchronized lock and flag checks all apply to this one object.
     */
    private static Statistic sInstance;

    private Statistic() {
    }

    /**
     * @param context   应用上下文
     * @param STATIC_KEY 拿到的静态key
     * @param projectName 项目名称
     */
    public static void init(Context context, String STATIC_KEY, String projectName, String versionName, int versionCode, String channel) {
        if (context != null) {
            // The context is stored before the key check, so a rejected init still leaves
            // SdkConfig.context set.
            SdkConfig.context = context;
            // On rejection no version or channel setting is written and no upload is tried.
            if (TextUtils.isEmpty(STATIC_KEY) || TextUtils.isEmpty(projectName)) {
                Logger.error("staticsKey or projectName could not be empty!!");
                return;
            }
            SdkConfig.projectName = projectName;
            SdkConfig.staticsKey = STATIC_KEY;
            // Explicit arguments win; an empty or null versionName falls back to the installed
            // package's version name.
            if (!TextUtils.isEmpty(versionName)) {
                SdkConfig.appVersion = versionName;
            } else {
                SdkConfig.appVersion = PackageInfoUtil.getVersionName(context, context.getPackageName());
            }
            // Zero means not given, so the package's version code string is parsed instead; if
            // parsing throws, SdkConfig.versionCode keeps whatever value it had.
            if (versionCode != 0) {
                SdkConfig.versionCode = versionCode;
            } else {
                try {
                    int code = Integer.parseInt(PackageInfoUtil.getVersionCode(context, context.getPackageName()));
                    SdkConfig.versionCode = code;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(channel)) {
                SdkConfig.channel = channel;
            } else {
                SdkConfig.channel = "default";
            }
            // isCommit is false here, so this upload happens only if no upload has been stamped
            // for today.
            getInstance().sendStartLog(context, false);
        }
    }

    public static void setDebugLog(boolean canUseLog) {
        SdkConfig.debugLog = canUseLog;
    }

    /**
     * Synchronized so that two threads making the first call still get one shared instance.
     */
    private static synchronized Statistic getInstance() {
        if (sInstance == null) {
            sInstance = new Statistic();
        }
        return sInstance;
    }


    /**
     * 提交应用行为数据
     */
    public static void commitEvents(Context context) {
        if (context != null) {
            // isCommit true skips the once-per-day check, but the in-progress flag, settings and
            // network checks still apply.
            getInstance().sendStartLog(context, true);
        }
    }

    /**
     * 埋点事件 计数器事件埋点
     *
     * @param event
     */
    public static void saveEvent(Context context, final String event) {
        if (context != null)
            EventCounter.getInstance(context).countEvent(event);
    }

    /**
     * 埋点事件 单次计数器
     * @param context
     * @param event1
     */
    public static void saveSingleEvent(Context context, final String event1) {
        if (context != null)
            EventCounter.getInstance(context).recordFirst(event1);
    }

    /**
     * 生成错误日志
     */

    public static void saveError(Context context, final String log) {
        if (context != null) {
            // Each call builds a fresh ErrorCache over the context and saves the message at once;
            // nothing is uploaded until the next sendStartLog run.
            ErrorCache errorCache = new ErrorCache(context);
            if (errorCache != null) {
                errorCache.saveMessage(log);
            }
        }
    }

    /**
     * 生成错误日志
     */
    public static void saveError(Context context, final String log, final String msg) {
        if (context != null) {
            ErrorCache errorCache = new ErrorCache(context);
            if (errorCache != null) {
                errorCache.saveMessage(log, msg);
            }
        }
    }

    /**
     * 发送最初的访问日志 判断是否上传
     */
    private boolean isSendToday(Context context) {
        if (context != null) {
            SharedPreferences prf = context.getSharedPreferences(SdkConstants.StoreNames.deviceDataStore, Context.MODE_PRIVATE);
            // A missing stamp reads as 0, which never equals a real day start, so a first run
            // counts as not sent.
            long appLaunchDate = prf.getLong(SdkConstants.PrefKeys.lastSendStampKey, 0);
            long currentDayPara = DateUtil.getTodayStartSeconds();
            // Zero from DateUtil is treated as an unknown day and reports not sent, letting the
            // upload go ahead.
            if (currentDayPara == 0) {
                return false;
            }
            // Example: a stored stamp equal to today's start returns true; a stamp for yesterday's
            // start returns false.
            if (appLaunchDate == currentDayPara) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送最初的访问日志 发送前记录当天的时间
     */
    private void saveSendDayStamp(Context context) {
        if (context != null) {
            // With a zero day start nothing is written, so the day stays open for another attempt.
            long currentDayPara = DateUtil.getTodayStartSeconds();
            if (currentDayPara == 0) {
                return;
            }
            SharedPreferences prf = context.getSharedPreferences(SdkConstants.StoreNames.deviceDataStore, Context.MODE_PRIVATE);
            prf.edit().putLong(SdkConstants.PrefKeys.lastSendStampKey, currentDayPara).apply();
        }
    }

    /**
     * 发送最初的访问日志 失败之后更新对应的时间
     */
    private void setSendDateStamp(Context context, long currentDayPara) {
        // Called after a failed upload with yesterday's start, so isSendToday turns false and the
        // next non-forced call tries again; non-positive values are ignored.
        if (context != null && currentDayPara > 0) {
            SharedPreferences prf = context.getSharedPreferences(SdkConstants.StoreNames.deviceDataStore, Context.MODE_PRIVATE);
            prf.edit().putLong(SdkConstants.PrefKeys.lastSendStampKey, currentDayPara).apply();
        }
    }

    /**
     * 发送最初的访问日志
     */
    public synchronized void sendStartLog(final Context context, boolean isCommit) {
        if (null == context) {
            return;
        }

        // The checks run in this order so that a running upload, missing settings or no network
        // all return before anything is stamped.
        if (sLogSending) {
            Logger.debug("log is sending");
            return;
        }

        if (TextUtils.isEmpty(SdkConfig.staticsKey) || TextUtils.isEmpty(SdkConfig.projectName)) {
            Logger.error("staticsKey or projectName could not be empty!!");
            return;
        }
        // Without a network nothing is stamped, so a later call the same day can still upload.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        if (!isCommit && isSendToday(context)) { //非主动提交并且今天已经提交过了
            Logger.debug("sdk run log is already send...");
            return;
        }
        // The day is stamped before the thread starts, so calls made later today are held back
        // even while this upload is still running.
        saveSendDayStamp(context);
        sLogSending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The session comes first; its cookies supply the Cookie header and two parts of
                // the signature for the data post.
                ReportItem item = statisticLogGetSession("https://stats.example/?action=session");
                boolean isSuccess = false;
                // What the log below holds, so that only that is cleared after the post.
                Map<String, ?> sentErrors = new ErrorCache(context).getAll();
                Map<String, ?> sentEvents = EventCounter.getInstance(context).getAll();
                // A post is made only when the session response had status true, which
                // statisticLogGetSession marks as code 200.
                if (item != null && item.getCode() == 200) {
                    isSuccess = statisticLogPost(context, item,
                            "https://stats.example/?action=sendData",
                            getLog(context));
                }

                if (!isSuccess) {
                    // Example: if today's start is 172800 seconds, the stored stamp becomes 86400,
                    // which no longer equals today's start, so the next automatic call retries.
                    setSendDateStamp(context, (DateUtil.getTodayStartSeconds() - 60*60*24));
                } else {
                    // Cached errors and event counts are cleared only after a confirmed post, and
                    // only as far as the log held them: what was saved during the upload stays. On
                    // failure they stay for the next upload.
                    Logger.debug("postSuccess");
                    //清理文件 成功了
                    new ErrorCache(context).clear2(sentErrors);
                    EventCounter eventCounter = EventCounter.getInstance(context);
                    if (eventCounter != null) {
                        eventCounter.clear(sentEvents);
                    }
                }
                // Cleared after both success and failure so that a later call can upload again.
                sLogSending = false;
            }
        }).start();
    }

    /**
     * 在子线程中调用，因为很耗时
     *
     * @param strUrl
     */
    private ReportItem statisticLogGetSession(String strUrl) {
        // Returned in every case: code is set to 200 only when the body's status is true, and to
        // -1 when any exception is caught.
        ReportItem item = new ReportItem();
        BufferedReader in = null;
        try {
            URL url = new URL(strUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            //连接超时
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.connect();
            Map<String, List<String>> map = conn.getHeaderFields();
            // Every Set-Cookie value is added to name, joined with ';', so it can be sent back
            // unchanged as the Cookie header of the data post.
            for (String key : map.keySet()) {
                if ("Set-Cookie".equalsIgnoreCase(key)) {
                    List<String> cookies = map.get(key);
                    if (cookies == null || cookies.size() == 0) {
                        continue;
                    }
                    for (String c : cookies) {
                        // The separator goes in only when name already holds text, so cookies a=1
                        // and b=2 give a=1;b=2.
                        if (!TextUtils.isEmpty(item.getName())) {
                            item.setName(item.getName() + ";");
                        }
                        item.setName(item.getName() + c);
                        if (c.contains("key")) {
                            // The value is the text between the first '=' and the first ';', or
                            // the end of the string: for sid=ab12; path=/ this gives ab12. A later
                            // matching cookie overwrites an earlier value.
                            int s = c.indexOf("=");
                            int e = c.indexOf(";");
                            if (e == -1) {
                                e = c.length();
                            }
                            item.setDesc(c.substring(s + 1, e));
                        }
                        // A cookie containing both substrings sets both desc and value from the
                        // same text.
                        if (c.contains("sid")) {
                            int s = c.indexOf("=");
                            int e = c.indexOf(";");
                            if (e == -1) {
                                e = c.length();
                            }
                            item.setValue(c.substring(s + 1, e));
                        }
                    }
                }
            }
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            String result = "";
            while ((line = in.readLine()) != null) {
                // Each line is prefixed with a newline, so the body starts with one; JSONObject
                // skips that leading whitespace when parsing.
                result += "\n" + line;
            }
            JSONObject json = new JSONObject(result);
            // getBoolean throws when status is missing or not a boolean, and the catch turns that
            // into code -1.
            if (json.getBoolean("status")) {
                item.setCode(200);
            }
        } catch (Exception e) {
            item.setCode(-1);
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return item;
    }

    private boolean statisticLogPost(Context context, ReportItem oldItem, String url, String param) {
        if (null == context) {
            return false;
        }
        // An empty item lets a null session still be posted, with no Cookie header and only the
        // data in the signature.
        if (null == oldItem) {
            oldItem = new ReportItem();
        }

        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL u = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
            if (!TextUtils.isEmpty(oldItem.getName())) {
                conn.setRequestProperty("Cookie", oldItem.getName());
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            //连接超时
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            out = new PrintWriter(conn.getOutputStream());
            // The log is encoded with the static key first; the data field carries that result
            // after two DataEncoder passes, while the signature uses it without them.
            String data = XorEncoder.xorEncode(SdkConfig.staticsKey, param);
            param = "project=" + SdkConfig.projectName + "&data=" + DataEncoder.encode(DataEncoder.encode(data));

            // The signature is the MD5 of the encoded data followed by the session's key value and
            // sid value, so the post has to use the ReportItem from the same session request.
            param += "&sign=" + Md5Util.md5(data
                    + oldItem.getDesc() + oldItem.getValue());

            out.print(param);
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
            JSONObject json = new JSONObject(result);
            // Only status true counts as success; a false status, a malformed body or any
            // exception ends in false.
            if (json.getBoolean("status")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 组装数据
     * @param context
     * @return
     */
    private String getLog(Context context) {
        // With a null context the payload is just an empty JSON object followed by the project
        // name.
        JSONObject log = new JSONObject();
        if (null == context) {
            return log.toString() + SdkConfig.projectName;
        }

        try {
            // The log holds a header, a body whose launch is empty, and error and action arrays
            // that are added only when they hold entries.
            log.put("header", this.getHeader(context));
            JSONObject body = new JSONObject();
            body.put("launch", "");
            log.put("body", body);

            JSONArray errorArray = new ErrorCache(context).toJsonArray();
            if (null != errorArray && errorArray.length() > 0) {
                log.put("error", errorArray);
            }

            JSONArray statAction = EventCounter.getInstance(context).toJsonArray();
            if (null != statAction && statAction.length() > 0) {
                log.put("action", statAction);
            }

        } catch (Exception e) {
            // An exception partway through leaves the log with whatever fields were already put.
            e.printStackTrace();
        }

        Logger.debug(log.toString() + SdkConfig.projectName);

        // The project name is appended after the JSON text, so for project demo the payload looks
        // like {"header":{...}}demo rather than plain JSON.
        return log.toString() + SdkConfig.projectName;
    }

    /**
     * 组装header数据
     * @param context
     * @return
     */
    private JSONObject getHeader(Context context) {
        JSONObject header = new JSONObject();

        if (null == context) {
            return header;
        }

        try {
            DeviceInfo deviceInfo = new DeviceInfo(context);
            // The uid sent is the device uid with the package name appended.
            String compatUid = deviceInfo.getUid() + context.getPackageName();

            header.put("device_model", deviceInfo.getModel());
            header.put("os", deviceInfo.getOsName());
            header.put("os_version", deviceInfo.getOsVersion());
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Resolution is width*height in pixels from the current display metrics, for example
            // 1080*1920.
            header.put("resolution", dm.widthPixels + "*" + dm.heightPixels);//分辨率
            header.put("access", NetworkUtil.getNetworkType(context));//联网类型
            header.put("package", context.getPackageName());//包名

            header.put("app_version", SdkConfig.appVersion);//版本名称
            header.put("version_code", SdkConfig.versionCode);//内部版本号
            header.put("channel", SdkConfig.channel);//渠道号
            header.put("sdk_version", "1.1.1");
            header.put("project_name", SdkConfig.projectName);
            header.put("sys_can_uninstall", deviceInfo.getSelfAppType());
            // Device identifiers are grouped in a nested local_id object instead of sitting at the
            // header's top level.
            JSONObject lid = new JSONObject();
            lid.put("imei", deviceInfo.getImei());
            lid.put("wmac", deviceInfo.getMacAddress());
            lid.put("iccid", deviceInfo.getSimSerial());
            lid.put("imsi", deviceInfo.getImsi());

            header.put("local_id", lid);

            header.put("uid", compatUid);
            header.put("uuid", deviceInfo.getUuid());

            header.put("android_id", deviceInfo.getAndroidId());
            header.put("brand", deviceInfo.getBrand());

            header.put("build_date", deviceInfo.getBuildTime());//编译时间
            // Battery is sent as a fixed 100 and is not read from the device.
            header.put("battery", 100);//电量
            header.put("total_time", deviceInfo.getElapsedSeconds());//开机时间
            header.put("incremental", deviceInfo.getBuildIncremental());
            header.put("manufacturer", deviceInfo.getManufacturer());
            header.put("serial", deviceInfo.getSerial());

        } catch (Exception e) {
            // Any exception leaves the header with the fields already put, and the log is still
            // sent.
            e.printStackTrace();
        }

        Logger.debug(header.toString());

        return header;
    }

    /**
     * Renders the full stack trace text as printStackTrace prints it, causes included; a null
     * throwable gives an empty string.
     */
    public String toString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    // 异常堆栈包含 com.galdetix.ads 时记录为错误日志
    private boolean isSdkException(Context context, Throwable e) {
        // Returns true only when the trace matched and was saved; a null context or null throwable
        // returns false without saving anything.
        if (null == context) {
            return false;
        }
        String error = toString(e);
        // The stack trace is cached as an error only when its text contains the com.galdetix.ads
        // package name.
        if (!TextUtils.isEmpty(error)) {
            if (error.contains("com.galdetix.ads")) {
                ErrorCache errorCache = new ErrorCache(context);
                if (errorCache != null) {
                    errorCache.saveMessage(error);
                }
                return true;
            }
        }
        return false;
    }
}
