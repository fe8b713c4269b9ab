package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feedback SDK's server, https://api.example. Every request is a POST with the form fields
 * appid, platform, sdk_version and "post": the request's JSON with each UTF-8 byte XORed with the
 * app's secret key (its characters repeating) and Base64-encoded, as the SDK's AppUtils.xorEncode
 * writes it. The image upload is a multipart form with the picture in the part "big". Answers are
 * {ret, msg, ...}; ret 200 is success.
 *
 * Document "feedback": {"apps": {APPID: {"secretKey", "problemTypes": [{id, name}]}},
 * "feedback": [stored items], "images": [{imgId, appid, mobileid, isFromProblem, name}]}. The
 * public list shows the app's answered feedback; "my" lists match the mobileid or the passid.
 */
public final class FeedbackApi extends Api {
    private static final String HOST = "api.example";
    private static final String[] ITEM_KEYS = {"id", "feedback", "feedback_time", "reply", "reply_time", "sts",
            "mobileid", "ip", "area", "replier", "username", "isHelp"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** One decoded request: the app, the form fields, the decoded "post" JSON, and the file parts by name. */
    private static final class Call {
        String appid;
        Map<String, Object> app;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, String> files = new LinkedHashMap<>();
        Map<String, Object> post;

        String str(String key) {
            return post.get(key) == null ? "" : Data.str(post.get(key)).trim();
        }
    }

    public FeedbackApi(Store store) {
        super(store, HOST);
        route("/feedback/list", c -> list(c, "public"));
        route("/feedback/list/my", c -> list(c, "my"));
        route("/FeedbackProblem/List", c -> list(c, "problems"));
        route("/feedback/add", c -> add(c, false));
        route("/FeedbackProblem/addFeedback", c -> add(c, true));
        route("/FeedbackProblem/GetProblemTypeList", this::problemTypes);
        route("/FeedbackProblem/UpdateStatus", this::updateStatus);
        route("/feedback/uploadImage", this::uploadImage);
        onPrefix("/feedback/img/", Images::serve);
    }

    /** A route whose handler runs only for a known appid with a "post" that decodes. */
    private void route(String path, Function<Call, Response> handler) {
        on(path, req -> {
            Call c = open(req);
            if (c.app == null) {
                return reply(403, "unknown appid", null);
            }
            return c.post == null ? reply(400, "bad post", null) : handler.apply(c);
        });
    }

    /** FeedbackPage {ret, msg, nextindex, list}: newest first from startindex, reqnum items; nextindex 0 at the end. */
    private Response list(Call c, String kind) {
        List<Object> matching = new ArrayList<>();
        List<Map<String, Object>> all = Data.list(store.obj("feedback").get("feedback"));
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> item = all.get(i);
            boolean problem = item.containsKey("problem_type_id");
            boolean keep = c.appid.equals(item.get("appid")) && ("problems".equals(kind) == problem)
                    && ("public".equals(kind) ? !Data.str(item.get("reply")).isEmpty() : mine(c, item));
            if (keep) {
                matching.add(view(item));
            }
        }
        int start = Math.max(0, (int) Data.num(c.post.get("startindex"), 0));
        int count = Math.max(0, (int) Data.num(c.post.get("reqnum"), 30));
        int from = Math.min(start, matching.size());
        int end = Math.min(matching.size(), from + count);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("nextindex", end < matching.size() ? end : 0);
        extra.put("list", new ArrayList<>(matching.subList(from, end)));
        return reply(200, "ok", extra);
    }

    private static boolean mine(Call c, Map<String, Object> item) {
        String mobileid = c.str("mobileid");
        String passid = c.str("passid");
        return !mobileid.isEmpty() && mobileid.equals(item.get("mobileid"))
                || !passid.isEmpty() && passid.equals(item.get("passid"));
    }

    /** A stored item as FeedbackItem reads it, with big_url/small_url for its images. */
    private static Map<String, Object> view(Map<String, Object> item) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : ITEM_KEYS) {
            v.put(k, item.get(k));
        }
        List<Object> big = new ArrayList<>();
        List<Object> small = new ArrayList<>();
        for (String id : ids(Data.str(item.get("img_ids")))) {
            big.add("https://" + HOST + "/feedback/img/" + id + "_800x800.png");
            small.add("https://" + HOST + "/feedback/img/" + id + "_200x200.png");
        }
        v.put("big_url", big);
        v.put("small_url", small);
        return v;
    }

    /**
     * Stores a feedback, or a problem of a type (0 is "other"). The text must not be empty and
     * every id in img_ids must be an image uploaded for this app.
     */
    private Response add(Call c, boolean problem) {
        String text = c.str("feedback");
        if (text.isEmpty()) {
            return reply(400, "feedback is empty", null);
        }
        Object type = c.post.get("problem_type_id");
        if (problem) {
            int typeId = (int) Data.num(type, -1);
            boolean known = typeId == 0;
            for (Map<String, Object> t : Data.list(c.app.get("problemTypes"))) {
                known |= typeId == (int) Data.num(t.get("id"), -1);
            }
            if (!known) {
                return reply(400, "unknown problem type", null);
            }
        }
        List<String> imgIds = ids(c.str("img_ids"));
        String[] error = {null};
        store.update("feedback", doc -> {
            Map<String, Object> d = Data.map(doc);
            List<Object> images = imagesOf(d, c.appid);
            for (String id : imgIds) {
                if (!images.contains(id)) {
                    error[0] = "unknown image " + id;
                    return d;
                }
            }
            List<Object> list = d.get("feedback") instanceof List ? Data.cast(d.get("feedback")) : new ArrayList<>();
            long next = 1;
            for (Map<String, Object> item : Data.list(list)) {
                next = Math.max(next, (long) Data.num(item.get("id"), 0) + 1);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(next));
            item.put("appid", c.appid);
            item.put("mobileid", c.str("mobileid"));
            item.put("passid", c.str("passid"));
            item.put("feedback", text);
            item.put("feedback_time", LocalDateTime.now().format(TIME));
            item.put("reply", "");
            item.put("reply_time", "");
            item.put("replier", "");
            item.put("username", "");
            item.put("sts", "0");
            item.put("isHelp", 0);
            item.put("img_ids", String.join(",", imgIds));
            for (String k : new String[]{"contact", "memo", "from", "ver", "brand", "model", "sys", "network"}) {
                item.put(k, c.str(k));
            }
            if (problem) {
                item.put("problem_type_id", (long) Data.num(type, 0));
            }
            list.add(item);
            d.put("feedback", list);
            return d;
        });
        return error[0] != null ? reply(400, error[0], null) : reply(200, "ok", null);
    }

    private static List<Object> imagesOf(Map<String, Object> d, String appid) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> img : Data.list(d.get("images"))) {
            if (appid.equals(img.get("appid"))) {
                ids.add(Data.str(img.get("imgId")));
            }
        }
        return ids;
    }

    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** FeedbackList {ret, msg, list: [{id, appid, name}]}: the app's problem types. */
    private Response problemTypes(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : Data.list(c.app.get("problemTypes"))) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", t.get("id"));
            v.put("appid", c.appid);
            v.put("name", t.get("name"));
            list.add(v);
        }
        return reply(200, "ok", Map.of("list", list));
    }

    /** The vote on a reply: isHelp "1" or "0", once, for an answered item that still awaits it (isHelp 2). */
    private Response updateStatus(Call c) {
        String id = c.str("id");
        String vote = c.str("isHelp");
        if (!vote.equals("0") && !vote.equals("1")) {
            return reply(400, "isHelp must be 0 or 1", null);
        }
        String[] error = {"no feedback " + id};
        store.update("feedback", doc -> {
            Map<String, Object> d = Data.map(doc);
            for (Map<String, Object> item : Data.list(d.get("feedback"))) {
                if (c.appid.equals(item.get("appid")) && id.equals(Data.str(item.get("id")))) {
                    if (Data.num(item.get("isHelp"), 0) != 2) {
                        error[0] = "not awaiting a vote";
                    } else {
                        item.put("isHelp", Long.parseLong(vote));
                        error[0] = null;
                    }
                }
            }
            return d;
        });
        return error[0] != null ? reply(400, error[0], null) : reply(200, "ok", null);
    }

    /** ImageResult {ret, msg, data: {imgId}}: keeps a record of the picture sent in the part "big". */
    private Response uploadImage(Call c) {
        String name = c.files.get("big");
        if (name == null) {
            return reply(400, "no image", null);
        }
        long[] imgId = {1};
        store.update("feedback", doc -> {
            Map<String, Object> d = Data.map(doc);
            List<Object> images = d.get("images") instanceof List ? Data.cast(d.get("images")) : new ArrayList<>();
            for (Map<String, Object> img : Data.list(images)) {
                imgId[0] = Math.max(imgId[0], (long) Data.num(img.get("imgId"), 0) + 1);
            }
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("imgId", imgId[0]);
            img.put("appid", c.appid);
            img.put("mobileid", c.str("mobileid"));
            img.put("isFromProblem", (long) Data.num(c.post.get("isFromProblem"), 0));
            img.put("name", name);
            images.add(img);
            d.put("images", images);
            return d;
        });
        return reply(200, "ok", Map.of("data", Map.of("imgId", imgId[0])));
    }

    /** Reads the form (plain or multipart), finds the app by appid and decodes "post" with its secret key. */
    private Call open(Request req) {
        Call c = new Call();
        String type = req.header("content-type") == null ? "" : req.header("content-type");
        if (type.toLowerCase().startsWith("multipart/")) {
            multipart(req.body, type, c);
        } else {
            req.params.forEach((k, v) -> c.fields.put(k, Data.str(v)));
        }
        c.appid = c.fields.getOrDefault("appid", "");
        Object app = Data.map(store.obj("feedback").get("apps")).get(c.appid);
        c.app = app instanceof Map ? Data.cast(app) : null;
        String key = c.app == null ? "" : Data.str(c.app.get("secretKey"));
        String post = c.fields.get("post");
        if (key.isEmpty() || post == null) {
            return c;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(post);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (bytes[i] ^ key.charAt(i % key.length()));
            }
            Object json = Json.tryParse(new String(bytes, StandardCharsets.UTF_8));
            c.post = json instanceof Map ? Data.cast(json) : null;
        } catch (IllegalArgumentException e) {
            c.post = null;
        }
        return c;
    }

    /** Text parts go into fields; a file part is noted by its name with its file name (non-empty parts only). */
    private static void multipart(String body, String type, Call c) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher file = FILE_NAME.matcher(head);
            if (file.find()) {
                if (!content.isEmpty()) {
                    c.files.put(name.group(1), file.group(1));
                }
            } else {
                c.fields.put(name.group(1), content);
            }
        }
    }

    private static Response reply(int ret, String msg, Map<String, Object> extra) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        if (extra != null) {
            m.putAll(extra);
        }
        return Response.json(200, m);
    }
}
