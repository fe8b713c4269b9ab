/*
 * Base for callbacks whose result is the plain reply envelope. Its static parse is also called by
 * the other callbacks, so all replies are read the same way. onResponse and onResultFailed are
 * empty here for subclasses to override, and success needs a non-null reply with code 200.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.Response2345;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;

/** Reads the reply envelope {code, msg, data} with its cookies; code 200 is success. */
public class Response2345Callback<T extends Response2345> extends ResultCallback<T> {
    @SuppressWarnings("unchecked")
    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        // Unchecked cast: parse always builds a Response2345, so T has to be Response2345 itself.
        // With a subclass as T, a ClassCastException occurs where the result is used.
        return (T) parse(response);
    }

    @Override
    public void onResponse(T response) {
    }

    @Override
    public void onResultFailed(T response) {
    }

    @Override
    public boolean isSuccess(T response) {
        return response != null && response.code == 200;
    }

    /**
     * The envelope of a reply. Set_Cookie is the session cookie the server set (PHPSESSID, as
     * sent), cookie the login cookie ("I=..."), when the reply sets one.
     */
    static Response2345 parse(Response response) throws Exception {
        // Non-2xx statuses throw, so a server error page is reported through onError instead of
        // being parsed.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        // string() consumes the whole body, so the body can be read only once per response.
        JSONObject json = new JSONObject(response.body().string());
        Response2345 r = new Response2345();
        r.code = json.optInt("code");
        r.msg = json.optString("msg");
        Object data = json.opt("data");
        // A missing or JSON-null data becomes null. An object or array is kept as its JSON text,
        // e.g. {"data":{"phone":"1"}} gives the text {"phone":"1"}.
        r.data = data == null || data == JSONObject.NULL ? null : data.toString();
        // Every Set-Cookie header is checked. PHPSESSID= keeps the whole header with its
        // attributes, while I= keeps only name=value, e.g. "I=abc; path=/" gives "I=abc". When
        // there are several of one kind, the last one wins.
        for (String header : response.headers("Set-Cookie")) {
            if (header.startsWith("PHPSESSID=")) {
                r.Set_Cookie = header;
            } else if (header.startsWith("I=")) {
                int end = header.indexOf(';');
                r.cookie = end < 0 ? header : header.substring(0, end);
            }
        }
        return r;
    }
}
