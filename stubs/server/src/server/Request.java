package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request with all its parameters in one map: the query (the link's own values), then the body
 * (a form or a JSON object), so what the app sends wins over the link's. Within each, the keys of
 * any parameter that itself holds a JSON object (such as the app's commonParamJson and
 * extraParamJson) are merged in; keys sent at the top level win over merged ones, and among the
 * merged objects extraParamJson is applied last.
 */
public final class Request {
    /** Thrown by handlers for a request they cannot read; answered with the body BADREQUEST. */
    public static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Bad(String why) {
            super(why);
        }
    }

    public final String method;
    public final String host;
    /** The path as sent; routing lower-cases it. */
    public final String path;
    public final String query;
    public final String body;
    public final Map<String, Object> params = new LinkedHashMap<>();
    /** Why the body could not be read as parameters, or null. */
    public final String bodyError;
    /** Header names in lower case, first value only. */
    private final Map<String, String> headers;

    public Request(String method, String host, String path, String query, Map<String, String> headers, String body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query == null ? "" : query;
        this.headers = headers;
        this.body = body == null ? "" : body;

        Map<String, Object> link = new LinkedHashMap<>();
        form(this.query, link);
        merge(link);
        Map<String, Object> top = new LinkedHashMap<>();
        String b = this.body.trim();
        String error = null;
        String type = header("content-type") == null ? "" : header("content-type").toLowerCase();
        if (type.contains("json") || b.startsWith("{")) {
            Object v = b.isEmpty() ? Map.of() : Json.tryParse(b);
            if (v instanceof Map) {
                top.putAll(Data.cast(v));
            } else {
                error = "the body is not a JSON object";
            }
        } else if (!b.isEmpty() && !type.startsWith("multipart/")) {
            form(b, top);
        }

        merge(top);
        bodyError = error;
    }

    private void merge(Map<String, Object> top) {
        for (Map.Entry<String, Object> e : top.entrySet()) {
            if (!"extraParamJson".equals(e.getKey())) {
                mergeNested(e.getValue());
            }
        }
        mergeNested(top.get("extraParamJson"));
        params.putAll(top);
    }

    private void mergeNested(Object v) {
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            v = Json.tryParse((String) v);
        }
        if (v instanceof Map) {
            params.putAll(Data.cast(v));
        }
    }

    private static void form(String text, Map<String, Object> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The login token: the header "token", else the parameter "token". */
    public String token() {
        String t = header("token");
        if (t == null || t.isEmpty()) {
            Object p = params.get("token");
            t = p == null ? null : p.toString();
        }
        return t == null || t.isEmpty() ? null : t;
    }

    /** A parameter as text, or null when absent or JSON null. */
    public String str(String name) {
        Object v = params.get(name);
        if (v == null) {
            return null;
        }
        return v instanceof Map || v instanceof List ? Json.write(v) : Data.str(v);
    }

    /** An integer parameter (a number or numeric text); absent gives def, anything else is Bad. */
    public int integer(String name, int def) {
        Object v = params.get(name);
        if (v == null || "".equals(v)) {
            return def;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new Bad(name + " is not an integer");
        }
    }
}
