/*
 * Builds and sends the app's requests. buildCommonParams collects device and package facts, and
 * buildEncryptedPayload pairs them with the caller's extra values under two keys. All post
 * variants reach one private post, which turns the payload into form fields, adds the token header
 * when asked and runs the request with an optional tag for cancellation. The encryption key and
 * the token header both follow withToken, so a payload and its post must use the same flag.
 * Third-party calls skip all of this and send plain fields and headers.
 */
package com.torvivik.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.sdknet.NetConstants;
import com.torvivik.sdknet.SdkNet;
import com.torvivik.sdknet.crypto.SecUrlCodec;

import java.util.Map;

/**
 * The app's requests over OkGo: each is a form POST of commonParamJson (device and app) and
 * extraParamJson (the request's own values), encrypted unless ApiEncryptionSwitch is off. "With token"
 * requests carry the login token in the header and are encrypted with the user's sign key; the others
 * with the default key.
 */
public class HttpUtils {

    /**
     * Must run before isNetworkAvailable, which reads the context OkGo stores here.
     */
    public static void init(Application application) {
        OkGo.getInstance().init(application);
        ApiEncryptionSwitch.Companion.initSwitch();
    }

    /**
     * Returns false when the connectivity service is absent or no network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) OkGo.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The versions come from the running package, and versionCode is stored as a number, not as
     * text.
     */
    public static JSONObject buildCommonParams(Context context) {
        JSONObject common = new JSONObject();
        common.put("platform", "android");
        common.put("osVersion", Build.VERSION.RELEASE);
        common.put("model", Build.MODEL);
        common.put("packageName", context.getPackageName());
        // A failed package lookup is only logged; the object is still returned, without
        // versionName and versionCode.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            common.put("versionName", info.versionName);
            common.put("versionCode", info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return common;
    }

    /**
     * Both shortcuts assume a signed-in request: when encryption is on they use the user's sign
     * key.
     */
    public static JSONObject buildEncryptedParams(Context context) {
        return buildEncryptedPayload(context, null, true);
    }

    public static JSONObject buildEncryptedParamsWithExtra(Context context, JSONObject extra) {
        return buildEncryptedPayload(context, extra, true);
    }

    /** withToken must match the one given to the post call. */
    public static JSONObject buildEncryptedPayload(Context context, JSONObject extra, boolean withToken) {
        JSONObject common = buildCommonParams(context);
        // A null extra becomes an empty object, so both keys are always present in the payload.
        if (extra == null) {
            extra = new JSONObject();
        }
        JSONObject payload = new JSONObject();
        // With encryption off, the two objects go in as JSON objects; with it on, each is
        // serialised to text and encrypted separately with the same key.
        if (!ApiEncryptionSwitch.Companion.isOpen()) {
            payload.put(NetConstants.KEY_COMMON_PARAMS, common);
            payload.put(NetConstants.KEY_EXTRA_PARAMS, extra);
            return payload;
        }
        String key = withToken ? SdkNet.netInstance().getSignKey() : NetConstants.DEFAULT_ENCRYPT_KEY;
        payload.put(NetConstants.KEY_COMMON_PARAMS, SecUrlCodec.encrypt(common.toJSONString(), key));
        payload.put(NetConstants.KEY_EXTRA_PARAMS, SecUrlCodec.encrypt(extra.toJSONString(), key));
        return payload;
    }

    public static <T> void postWithToken(String url, JSONObject params, BaseJsonCallback<T> callback) {
        post(url, params, null, true, callback);
    }

    public static <T> void postWithTag(String url, JSONObject params, Object tag, BaseJsonCallback<T> callback) {
        post(url, params, tag, true, callback);
    }

    public static <T> void postWithOptionalToken(String url, JSONObject params, boolean withToken, BaseJsonCallback<T> callback) {
        post(url, params, null, withToken, callback);
    }

    public static <T> void postWithTagAndOptionalToken(String url, JSONObject params, Object tag, boolean withToken,
                                                       BaseJsonCallback<T> callback) {
        post(url, params, tag, withToken, callback);
    }

    /** Cancels the requests still running under cancelTag, then posts this one under tag. */
    public static <T> void postWithTagCancel(String url, JSONObject params, Object cancelTag, Object tag,
                                             BaseJsonCallback<T> callback) {
        // Cancellation runs before the new request is queued, so passing the same object as
        // cancelTag and tag keeps only the newest request; this variant never sends the token.
        OkGo.getInstance().cancelTag(cancelTag);
        post(url, params, tag, false, callback);
    }

    /** A plain GET of a third-party URL with the given query parameters and headers. */
    public static void getWithFormFields(String url, Map<String, String> params, Map<String, String> headers,
                                         StringCallback callback) {
        GetRequest<String> request = OkGo.<String>get(url).params(params);
        addHeaders(request, headers);
        request.execute(callback);
    }

    /** A plain form POST to a third-party URL. */
    public static void postWithFormFields(String url, Map<String, String> params, Map<String, String> headers,
                                          StringCallback callback) {
        PostRequest<String> request = OkGo.<String>post(url).params(params);
        addHeaders(request, headers);
        request.execute(callback);
    }

    private static void addHeaders(com.lzy.okgo.request.base.Request<String, ?> request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.headers(h.getKey(), h.getValue());
            }
        }
    }

    private static <T> void post(String url, JSONObject params, Object tag, boolean withToken, BaseJsonCallback<T> callback) {
        PostRequest<T> request = OkGo.<T>post(url).tag(tag);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each top-level value is sent as its toString text, so a nested JSON object
                // becomes a JSON string and null values are dropped.
                if (e.getValue() != null) {
                    request.params(e.getKey(), e.getValue().toString());
                }
            }
        }
        if (withToken) {
            String token = SdkNet.netInstance().getToken();
            // An empty or missing token sends no header at all, not an empty one.
            if (!TextUtils.isEmpty(token)) {
                request.headers(NetConstants.KEY_HEADER_TOKEN, token);
            }
        }
        request.execute(callback);
    }
}
