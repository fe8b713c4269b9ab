package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics server, https://stats.example, for both statistics SDKs. What it accepts is kept
 * in record lists that a test reads back through the admin interface.
 *
 * com.pelvivia (form POSTs of project, appkey, header = the client's common JSON, data):
 * <pre>
 * /wlb/events  data {"TYPE": [event, ...], ...}  each event recorded in "stats_events" as
 *              {project, type, data, uid}
 * /wlb/active  data = the install report ("newly"/"active")  recorded in "stats_active"; the answer
 *              carries the newly/active throttles of document stats.activeConfig
 * /wlb/arrive  data = the app-arrive report  recorded in "stats_arrive"
 * </pre>
 * A project not in stats.projects, or with another app key, is refused with status false. Answers
 * are {"status", "msg", "code", "st" (server time, s)[, "data"]}.
 *
 * com.sdk.statistic2345: GET /?action=session opens a session (cookies key and sid);
 * POST /?action=sendData (project, data, sign, the session's cookies) is accepted when sign is the
 * MD5 of the data with the session's key and sid, and recorded in "stats_2345" as {project, data}.
 */
public final class StatsApi extends Api {
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StatsApi(Store store) {
        super(store, "stats.example");
        on("/", this::action);
        on("/wlb/events", this::events);
        on("/wlb/active", req -> report(req, "stats_active", store.obj("stats").get("activeConfig")));
        on("/wlb/arrive", req -> report(req, "stats_arrive", null));
    }

    private Response events(Request req) {
        String refused = refusal(req);
        if (refused != null) {
            return answer(false, refused, null);
        }
        Map<String, Object> header = Data.map(Json.tryParse(req.str("header")));
        Data.map(Json.tryParse(req.str("data"))).forEach((type, items) -> {
            for (Map<String, Object> item : Data.list(items)) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("project", req.str("project"));
                e.put("type", (long) Data.num(type, 0));
                e.put("data", item);
                e.put("uid", header.get("uid"));
                store.record("stats_events", e);
            }
        });
        return answer(true, "ok", null);
    }

    private Response report(Request req, String records, Object data) {
        String refused = refusal(req);
        if (refused != null) {
            return answer(false, refused, null);
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("project", req.str("project"));
        e.put("header", Json.tryParse(req.str("header")));
        e.put("data", Json.tryParse(req.str("data")));
        store.record(records, e);
        return answer(true, "ok", data);
    }

    /** Why the project's request is refused, or null. */
    private String refusal(Request req) {
        Object key = Data.map(store.obj("stats").get("projects")).get(req.str("project"));
        if (key == null || !key.equals(req.str("appkey"))) {
            return "unknown project or appkey";
        }
        return Json.tryParse(req.str("data")) == null ? "data is not JSON" : null;
    }

    private static Response answer(boolean status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("code", status ? "200" : "403");
        m.put("st", System.currentTimeMillis() / 1000);
        if (data != null) {
            m.put("data", data);
        }
        return Response.json(200, m);
    }

    private Response action(Request req) {
        String action = req.str("action");
        if ("session".equals(action)) {
            String key = token();
            String sid = token();
            sessionKeys.put(sid, key);
            return Response.json(200, Map.of("status", true))
                    .header("Set-Cookie", "key=" + key + "; path=/")
                    .header("Set-Cookie", "sid=" + sid + "; path=/");
        }
        if ("sendData".equals(action)) {
            Map<String, String> cookies = cookies(req.header("cookie"));
            String sid = cookies.get("sid");
            String key = sid == null ? null : sessionKeys.get(sid);
            // data arrives URL-encoded twice; the form reading undid one.
            String data = req.str("data") == null ? "" : URLDecoder.decode(req.str("data"), StandardCharsets.UTF_8);
            if (key == null || !key.equals(cookies.get("key")) || !md5(data + key + sid).equals(req.str("sign"))) {
                return Response.json(200, Map.of("status", false, "msg", "bad session or sign"));
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("project", req.str("project"));
            e.put("data", data);
            store.record("stats_2345", e);
            return Response.json(200, Map.of("status", true));
        }
        return Response.notFound("action " + action);
    }

    private String token() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> m = new LinkedHashMap<>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    m.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return m;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
