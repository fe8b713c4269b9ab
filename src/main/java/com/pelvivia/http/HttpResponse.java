/*
 * Immutable result made once through its Builder: each Builder setter stores one value and returns
 * the Builder, and build copies those values into the final fields. Only code and body have
 * getters; url, message and headers show only in toString.
 */
package com.pelvivia.http;

import com.pelvivia.util.WlbTextUtils;

import java.util.List;
import java.util.Map;

/**
 * Result of one HttpRequest. code is -1 when the request failed before an answer; headers and body
 * are only kept for HTTP 200.
 */
public final class HttpResponse {

    private final String url;
    private final int code;
    private final String message;
    private final Map<String, List<String>> headers;
    /**
     * Stored and returned as the same array, so a caller that writes into it changes this
     * response.
     */
    private final byte[] body;

    private HttpResponse(Builder builder) {
        url = builder.url;
        code = builder.code;
        message = builder.message;
        headers = builder.headers;
        body = builder.body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints the body's length, 0 for a null body, instead of its content, and leaves the
        // headers out.
        return WlbTextUtils.format("HttpResponse{code=%d,message=%s,url=%s,bodyLength=%d}",
                code, message, url, body == null ? 0 : body.length);
    }

    public static class Builder {

        String url;
        /**
         * Stays 0 if code is never called, which is neither 200 nor the -1 failure marker.
         */
        int code;
        String message;
        Map<String, List<String>> headers;
        byte[] body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder headers(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
