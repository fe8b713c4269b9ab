package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One server the app talks to: the host names it answers for and its routes. Subclasses register
 * their paths in the constructor with {@link #on} (exact path) or {@link #onPrefix}. Paths match
 * without regard to case or a trailing slash.
 */
public abstract class Api {
    private final List<String> hosts;
    private final Map<String, Function<Request, Response>> routes = new HashMap<>();
    private final List<Map.Entry<String, Function<Request, Response>>> prefixes = new ArrayList<>();
    protected final Store store;

    protected Api(Store store, String... hosts) {
        this.store = store;
        this.hosts = List.of(hosts);
    }

    public List<String> hosts() {
        return hosts;
    }

    protected final void on(String path, Function<Request, Response> handler) {
        routes.put(normalize(path), handler);
    }

    protected final void onPrefix(String prefix, Function<Request, Response> handler) {
        prefixes.add(Map.entry(prefix.toLowerCase(), handler));
    }

    /** Whether requests to this API go into the "requests" record list. */
    protected boolean logged() {
        return true;
    }

    /** Whether the API reads the body itself; otherwise an unreadable body is a bad request. */
    protected boolean readsRawBody() {
        return false;
    }

    /** Whether one of this API's routes takes the path (several APIs may answer for one host). */
    public boolean serves(String rawPath) {
        String path = normalize(rawPath);
        return routes.containsKey(path) || prefixes.stream().anyMatch(e -> path.startsWith(e.getKey()));
    }

    public Response handle(Request req) {
        if (req.bodyError != null && !readsRawBody()) {
            throw new Request.Bad(req.bodyError);
        }
        if (logged()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("time", System.currentTimeMillis());
            entry.put("host", req.host);
            entry.put("method", req.method);
            entry.put("path", req.path);
            entry.put("token", req.token());
            entry.put("params", req.params);
            store.record("requests", entry);
        }
        String path = normalize(req.path);
        Function<Request, Response> h = routes.get(path);
        if (h == null) {
            for (Map.Entry<String, Function<Request, Response>> e : prefixes) {
                if (path.startsWith(e.getKey())) {
                    h = e.getValue();
                    break;
                }
            }
        }
        return h == null ? Response.notFound(req.path) : h.apply(req);
    }

    private static String normalize(String path) {
        String p = path.toLowerCase();
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
