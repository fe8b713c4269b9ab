package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a handler answers: an HTTP status, a content type and the body bytes. */
public final class Response {
    public static final String JSON = "application/json; charset=utf-8";

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Extra response headers (e.g. Set-Cookie), each name with its values. */
    public final Map<String, List<String>> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Adds a header value and returns this answer. */
    public Response header(String name, String value) {
        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }

    /** The app's envelope {"code":200,"msg":"success","data":...}. */
    public static Response ok(Object data) {
        return envelope(200, "success", data);
    }

    /** An envelope with another code, still sent with HTTP 200 as the app reads the JSON code. */
    public static Response envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return json(200, m);
    }

    /** JSON code 401: the token is missing, unknown or expired. */
    public static Response tokenExpired() {
        return envelope(401, "登录已过期，请重新登录", null);
    }

    /** The plain body BADREQUEST that the app's response reader checks for. */
    public static Response badRequest() {
        return new Response(200, "text/plain; charset=utf-8", "BADREQUEST".getBytes(StandardCharsets.UTF_8));
    }

    public static Response notFound(String what) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 404);
        m.put("msg", "not found: " + what);
        m.put("data", null);
        return json(404, m);
    }

    public static Response json(int status, Object value) {
        return new Response(status, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8));
    }
}
