/*
 * Wraps three statistics uploads around one private post. post reads the client's common header
 * and sends four form fields: the project, the appkey taken from that header, the header itself
 * and the data string. A 200 answer with a body is decoded into SendDataResponse; any other status
 * or a missing body is logged and becomes null, so every public method can return null.
 */
package com.pelvivia.internal;

import com.pelvivia.http.HttpRequest;
import com.pelvivia.http.HttpResponse;
import com.pelvivia.internal.bean.BodyActive;
import com.pelvivia.internal.bean.BodyAppArrive;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.json.WlbJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The requests to the statistics server. Each is a form POST of the client's project, app key and
 * common header plus the data; the answer is a SendDataResponse.
 */
public class HttpRequestHelper {

    private static final String TAG = "HttpRequestHelper";

    private static final String URL_EVENTS = "https://stats.example/wlb/events";
    private static final String URL_ACTIVE = "https://stats.example/wlb/active";
    private static final String URL_APP_ARRIVE = "https://stats.example/wlb/arrive";

    public static SendDataResponse postEventsData(IClientImpl client, JSONObject data) {
        return post(client, URL_EVENTS, data.toString());
    }

    /**
     * A successful answer may carry the server's newly/active throttles, which are kept.
     */
    public static SendDataResponse postActivateData(IClientImpl client, BodyActive body) {
        // The answer is passed on even when null, so saveActiveConfigOfServer also sees failed
        // requests.
        SendDataResponse response = post(client, URL_ACTIVE, body.toString());
        ActiveStrategy.saveActiveConfigOfServer(client.getContext(), response);
        return response;
    }

    public static SendDataResponse postAppArriveData(IClientImpl client, BodyAppArrive body) {
        // A null body returns null without any request, as a failed request does.
        return body == null ? null : post(client, URL_APP_ARRIVE, body.toString());
    }

    /**
     * Null when the request failed or the answer is not a JSON object.
     */
    private static SendDataResponse post(IClientImpl client, String url, String data) {
        JSONObject header = client.getCommonMsg();
        Map<String, String> params = new HashMap<>();
        params.put("project", client.getProjectName());
        // optString yields an empty string when the header has no appkey, so the field is always
        // sent.
        params.put("appkey", header.optString("appkey"));
        params.put("header", header.toString());
        params.put("data", data);
        HttpResponse response = new HttpRequest.Builder().url(url).post(params).build().execute();
        byte[] body = response.getBody();
        if (response.getCode() != 200 || body == null) {
            WlbLogger.t(TAG).e("post fail: %s", response);
            return null;
        }
        // new String(byte[]) uses the platform default charset, UTF-8 on Android.
        return WlbJsonUtils.unpackFromJsonStr(new String(body), SendDataResponse.class);
    }
}
