package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The hot-patch server, https://update.app.example, over the document "hotpatch":
 * {"apps": [{appkey, authkey, package_name}], "patches": [{appkey, hot_version_code,
 * hot_version_name, app_version_names (comma list), app_version_codes, filename, next_time,
 * entries: {zip entry name: text}, md5 (optional: the md5 the server states, else the file's)}]}.
 * <pre>
 * POST /backend/index.php?r=HotApiV2   the patch check (a form): {code, msg[, data]}
 *      402 a required parameter is empty, 401 no sign, 403 unknown app or key/package mismatch,
 *      400 no patch for this app version newer than hot_version_code, 200 the newest patch
 * GET  /patch/FILENAME                 the patch file, a zip of its entries; "Range: bytes=N-" gives 206 from N
 * </pre>
 */
public final class HotPatchApi extends Api {
    private static final String[] REQUIRED = {"authkey", "appkey", "channel", "package_name", "app_version_name"};

    public HotPatchApi(Store store) {
        super(store, "update.app.example");
        on("/backend/index.php", this::check);
        onPrefix("/patch/", this::download);
    }

    private Response check(Request req) {
        if (!"HotApiV2".equals(req.str("r"))) {
            return Response.notFound("r=" + req.str("r"));
        }
        for (String name : REQUIRED) {
            if (req.str(name) == null || req.str(name).isEmpty()) {
                return answer(402, "missing " + name, null);
            }
        }
        if (req.str("sign") == null) {
            return answer(401, "sign error", null);
        }
        Map<String, Object> doc = store.obj("hotpatch");
        Map<String, Object> app = null;
        for (Map<String, Object> a : Data.list(doc.get("apps"))) {
            if (req.str("appkey").equals(Data.str(a.get("appkey")))) {
                app = a;
            }
        }
        if (app == null || !req.str("authkey").equals(Data.str(app.get("authkey")))
                || !req.str("package_name").equals(Data.str(app.get("package_name")))) {
            return answer(403, "params error", null);
        }
        Map<String, Object> newest = null;
        for (Map<String, Object> p : Data.list(doc.get("patches"))) {
            boolean forThisApp = req.str("appkey").equals(Data.str(p.get("appkey")))
                    && Arrays.asList(Data.str(p.get("app_version_names")).split(",")).contains(req.str("app_version_name"));
            if (forThisApp && (newest == null || code(p) > code(newest))) {
                newest = p;
            }
        }
        if (newest == null || code(newest) <= req.integer("hot_version_code", 0)) {
            return answer(400, "already newest", null);
        }
        byte[] file = file(newest);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hot_version_code", code(newest));
        data.put("hot_version_name", Data.str(newest.get("hot_version_name")));
        data.put("app_version_codes", Data.str(newest.get("app_version_codes")));
        data.put("app_version_names", Data.str(newest.get("app_version_names")));
        data.put("hot_file_md5", newest.get("md5") != null ? Data.str(newest.get("md5")) : md5(file));
        data.put("downurl", "https://update.app.example/patch/" + Data.str(newest.get("filename")));
        data.put("filename", Data.str(newest.get("filename")));
        data.put("filesize", file.length);
        data.put("appkey", req.str("appkey"));
        data.put("channel", req.str("channel"));
        data.put("packname", req.str("package_name"));
        data.put("next_time", (long) Data.num(newest.get("next_time"), 0));
        data.put("has_diff", 1);
        return answer(200, "success", data);
    }

    private Response download(Request req) {
        String name = req.path.substring("/patch/".length());
        for (Map<String, Object> p : Data.list(store.obj("hotpatch").get("patches"))) {
            if (name.equals(Data.str(p.get("filename")))) {
                byte[] file = file(p);
                String range = req.header("range");
                if (range == null || !range.startsWith("bytes=")) {
                    return new Response(200, "application/octet-stream", file);
                }
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                if (from >= file.length) {
                    return new Response(416, "text/plain", new byte[0]);
                }
                return new Response(206, "application/octet-stream", Arrays.copyOfRange(file, from, file.length));
            }
        }
        return Response.notFound(req.path);
    }

    private static int code(Map<String, Object> patch) {
        return (int) Data.num(patch.get("hot_version_code"), 0);
    }

    private static Response answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return Response.json(200, m);
    }

    /** The patch as a zip of its entries, in stored order, with fixed times: the same bytes each time. */
    private static byte[] file(Map<String, Object> patch) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Object> e : Data.map(patch.get("entries")).entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(Data.str(e.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
