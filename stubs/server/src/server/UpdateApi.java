package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The upgrade SDK's server, http://update.example (document "upgrade": "apps" by appkey holding the latest
 * version, "files" by name holding what /apk/NAME serves, as "text" or "base64").
 * <pre>
 * POST /backend/index.php?r=NormalDiffApi   form authkey = md5("app_update"), data = Base64(JSON XOR authkey)
 *      200 {code 200, data: the latest version, downurl/md5/filesize of its apk, diff_* when "diffs" holds the
 *      client's old_md5}; the client's version is the latest or newer: code 304; bad authkey or data: code 403;
 *      unknown appkey: code 400. Each decoded request goes to the record list "upgradeChecks".
 * GET  /apk/NAME                            the file's bytes, or 404
 * </pre>
 */
public final class UpdateApi extends Api {
    static final String AUTH_KEY = md5("app_update".getBytes(StandardCharsets.UTF_8));

    public UpdateApi(Store store) {
        super(store, "update.example");
        on("/backend/index.php", this::check);
        onPrefix("/apk/", this::file);
    }

    private Response check(Request req) {
        if (!"NormalDiffApi".equals(req.str("r"))) {
            return Response.notFound("r=" + req.str("r"));
        }
        Map<String, Object> p = AUTH_KEY.equals(req.str("authkey")) ? decode(req.str("data")) : null;
        if (p == null) {
            return Response.envelope(403, "authkey or data error", null);
        }
        store.record("upgradeChecks", p);
        Map<String, Object> doc = store.obj("upgrade");
        Map<String, Object> app = Data.map(Data.map(doc.get("apps")).get(Data.str(p.get("appkey"))));
        if (app.isEmpty()) {
            return Response.envelope(400, "unknown appkey", null);
        }
        long latest = (long) Data.num(app.get("version"), 0);
        if ((long) Data.num(p.get("version"), 0) >= latest) {
            return Response.envelope(304, "已是最新版本", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"updatetype", "update_level", "need_update", "packname", "updatelog", "version",
                "user_version", "notice_type", "notice_num", "diff_g_ceil", "diff_network_type"}) {
            if (app.containsKey(k)) {
                d.put(k, app.get(k));
            }
        }
        putFile(d, doc, Data.str(app.get("apk")), "downurl", "md5", "filesize");
        Map<String, Object> diff = Data.map(Data.map(app.get("diffs")).get(Data.str(p.get("old_md5"))));
        if (!diff.isEmpty() && putFile(d, doc, Data.str(diff.get("patch")), "diff_downurl", "diff_file_md5", "diff_filesize")) {
            d.put("diff_check_merge_md5", Data.str(diff.get("merge_md5")));
        }
        return Response.ok(d);
    }

    /** Puts the url, md5 and size of a stored file; false when there is no such file. */
    private static boolean putFile(Map<String, Object> d, Map<String, Object> doc, String name, String url, String md5, String size) {
        byte[] bytes = bytes(doc, name);
        if (bytes == null) {
            return false;
        }
        d.put(url, "http://update.example/apk/" + name);
        d.put(md5, md5(bytes));
        d.put(size, (long) bytes.length);
        return true;
    }

    private Response file(Request req) {
        byte[] bytes = bytes(store.obj("upgrade"), req.path.substring("/apk/".length()));
        return bytes == null ? Response.notFound(req.path)
                : new Response(200, "application/vnd.android.package-archive", bytes);
    }

    private static byte[] bytes(Map<String, Object> doc, String name) {
        Map<String, Object> f = Data.map(Data.map(doc.get("files")).get(name));
        if (f.containsKey("base64")) {
            return Base64.getMimeDecoder().decode(Data.str(f.get("base64")));
        }
        return f.containsKey("text") ? Data.str(f.get("text")).getBytes(StandardCharsets.UTF_8) : null;
    }

    /** The SDK's encoding undone: Base64 (with line breaks), then XOR with the key's characters in turn. */
    private static Map<String, Object> decode(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            byte[] b = Base64.getMimeDecoder().decode(data);
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (b[i] ^ AUTH_KEY.charAt(i % AUTH_KEY.length()));
            }
            Object v = Json.tryParse(new String(b, StandardCharsets.UTF_8));
            return v instanceof Map ? Data.cast(v) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
