/*
 * Describes one HTTP call: method, URL, headers, form parameters and charset, gathered through the
 * nested Builder, which rejects an empty URL. execute() hands the request to the shared
 * EasyOkHttpClient. The connection code then reads the method and headers and calls getBody(),
 * which URL-encodes the form parameters into bytes in the chosen charset, and getBodyContentType()
 * for the matching form type.
 */
package com.pelvivia.http;

import android.text.TextUtils;

import com.pelvivia.http.internal.EasyOkHttpClient;
import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

    private static final String TAG = HttpRequest.class.getSimpleName();
    private final int method;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParams;
    private final String charset;

    /**
     * The header and parameter maps are taken by reference, not copied, so later changes made
     * through the same Builder show up in this request.
     */
    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.bodyParams = builder.bodyParams;
        this.charset = builder.charset;
    }

    /**
     * Each pair becomes key=value followed by '&', with both halves URL-encoded, so {a: "x y"} in
     * UTF-8 gives "a=x+y&". A pair with a null key or value is logged and skipped. If the charset
     * is unsupported, the error is logged and null is returned, and getBody passes that null on.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        byte[] result = null;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    WlbLogger.t(TAG).e("params key or value can not be null");
                    continue;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            result = encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            WlbLogger.t(TAG).e(uee, "Encoding not supported: %s", paramsEncoding);
        }
        return result;
    }

    private Map<String, String> getBodyParams() {
        return bodyParams;
    }

    /**
     * Used only by toString; any code other than GET or POST prints as Unknown.
     */
    private String getMethodDes() {
        switch (method) {
            case Method.GET:
                return "GET";
            case Method.POST:
                return "POST";
            default:
                return "Unknown";
        }
    }

    private String getParamsEncoding() {
        return charset;
    }

    public HttpResponse execute() {
        return EasyOkHttpClient.getDefault().execute(this);
    }

    /**
     * Returns null when the parameter map is absent or empty, so a POST without parameters sends
     * no body.
     */
    public byte[] getBody() {
        Map<String, String> params = getBodyParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        } else {
            return null;
        }
    }

    /**
     * The call code applies this only when the caller's headers do not already set Content-Type.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return WlbTextUtils.format("HttpRequest{method=%s,url=%s}", getMethodDes(), url);
    }

    /**
     * Starts as a GET with UTF-8 and empty header and parameter maps; each setter returns the
     * builder for chaining.
     */
    public static class Builder {

        String url;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> bodyParams = new HashMap<>();
        int method = Method.GET;
        String charset = "UTF-8";

        /**
         * Merges into the headers already added, with a later value replacing an earlier one for
         * the same key; a map that WlbCollectionUtils.isValid rejects is ignored.
         */
        public Builder addHeaders(Map<String, String> headers) {
            if (WlbCollectionUtils.isValid(headers)) {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * Throws IllegalArgumentException when the URL is null or empty.
         */
        public HttpRequest build() {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url can not be empty");
            }
            return new HttpRequest(this);
        }

        public Builder encoding(String charset) {
            this.charset = charset;
            return this;
        }

        /**
         * Switches the method to POST even when the given map is rejected, then merges any valid
         * parameters into those already added.
         */
        public Builder post(Map<String, String> bodyParams) {
            this.method = Method.POST;
            if (WlbCollectionUtils.isValid(bodyParams)) {
                this.bodyParams.putAll(bodyParams);
            }
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

    }

    public interface Method {

        /**
         * Integer codes matched by getMethodDes and by the call code's switch when it sets the
         * HTTP method.
         */
        int GET = 0x000000;
        int POST = 0x000001;

    }


}
