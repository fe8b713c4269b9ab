package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The test interface, on host localhost (or 127.0.0.1), http or https. Answers are plain JSON.
 * <pre>
 * GET  /_admin/names          {"documents": [...], "records": [...]}
 * GET  /_admin/get/NAME       a data document, else a record list (e.g. "requests"), else 404
 * POST /_admin/put/NAME       replaces (or adds) the document NAME with the JSON body
 * POST /_admin/patch/NAME     deep-merges the JSON body into the document (null removes a key)
 * POST /_admin/clear[/NAME]   empties one record list, or all
 * POST /_admin/reset          reloads every document from the data folder and empties all records
 * </pre>
 */
public final class AdminApi extends Api {
    public AdminApi(Store store) {
        super(store, "localhost", "127.0.0.1");
        on("/_admin/names", this::names);
        onPrefix("/_admin/get/", this::get);
        onPrefix("/_admin/put/", this::put);
        onPrefix("/_admin/patch/", this::patch);
        onPrefix("/_admin/clear", this::clear);
        on("/_admin/reset", this::reset);
    }

    @Override
    protected boolean logged() {
        return false;
    }

    @Override
    protected boolean readsRawBody() {
        return true;
    }

    private Response names(Request req) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("documents", store.docNames());
        m.put("records", store.recordNames());
        return Response.json(200, m);
    }

    private Response get(Request req) {
        String name = name(req, "/_admin/get/");
        Object doc = store.doc(name);
        List<Object> records = doc == null ? store.records(name) : null;
        if (doc == null && records == null) {
            return Response.notFound(name);
        }
        return Response.json(200, doc != null ? doc : records);
    }

    private Response put(Request req) {
        String name = name(req, "/_admin/put/");
        store.put(name, body(req));
        return done();
    }

    private Response patch(Request req) {
        String name = name(req, "/_admin/patch/");
        Object changes = body(req);
        store.update(name, doc -> Data.merge(doc, changes));
        return done();
    }

    private Response clear(Request req) {
        String name = req.path.length() > "/_admin/clear/".length() ? name(req, "/_admin/clear/") : null;
        store.clearRecords(name);
        return done();
    }

    private Response reset(Request req) {
        store.reset();
        return done();
    }

    /** The name after the prefix, as sent (names are case sensitive). */
    private static String name(Request req, String prefix) {
        String n = req.path.substring(prefix.length());
        if (n.isEmpty() || n.contains("/")) {
            throw new Request.Bad("bad name");
        }
        return n;
    }

    private static Object body(Request req) {
        try {
            return Json.parse(req.body);
        } catch (IllegalArgumentException e) {
            throw new Request.Bad(e.getMessage());
        }
    }

    private static Response done() {
        return Response.json(200, Map.of("ok", true));
    }
}
