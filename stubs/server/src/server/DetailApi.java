package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The goods-detail part of the app's server (www.app.example): goods info, its detail pictures,
 * recommended goods, coupon links and share codes, over the catalogue (document "goods") and the
 * link templates of the document "detail". A goods id the catalogue doesn't hold gets code 600.
 *
 * Taobao rebates need the user's Taobao account: links and share codes carry the user's pid
 * ("links.pid") when the token's account has a taobaoNickname, or when a tbAuthCode of
 * accounts.taobaoAuthCodes binds one now. A logged-in user without one and without a code gets
 * empty links (the app authorises first); a bad code gets 601 and one bound to another user 602,
 * both with the links without pid. Guests and ignoreTbAuth=1 get the links without pid.
 */
public final class DetailApi extends Api {
    private static final int NOT_HELD = 600, AUTH_FAILED = 601, AUTH_BOUND_ELSEWHERE = 602;
    private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final Catalog catalog;
    private final Accounts accounts;

    public DetailApi(Store store) {
        super(store, "www.app.example", "www.savings-app.example");
        catalog = new Catalog(store);
        accounts = new Accounts(store);
        on("/goods/item", this::item);
        on("/goods/detailImgList", this::detailImgList);
        on("/goods/parseImageInfo", this::parseImageInfo);
        on("/goods/recomByGoods", this::recomByGoods);
        on("/goods/getCouponUrl", this::couponUrl);
        on("/goods/createShareCode", this::createShareCode);
    }

    /**
     * GoodsDetail {item, imageParams}. The item carries no detail pictures: imageParams names the
     * page that lists them (/goods/detailImgList, GET with goodsId), which the app reads and hands
     * to /goods/parseImageInfo.
     */
    private Response item(Request req) {
        Map<String, Object> g = goods(req);
        if (g == null) {
            return notHeld();
        }
        Map<String, Object> item = catalog.view(g);
        Object pictures = item.remove("imgList");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("item", item);
        if (pictures instanceof List && !((List<?>) pictures).isEmpty()) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("url", "https://" + req.host + "/goods/detailImgList");
            params.put("method", 0);
            params.put("param", List.of(Map.of("key", "goodsId", "value", Data.str(g.get("goodsId")))));
            params.put("header", List.of());
            d.put("imageParams", params);
        }
        return Response.ok(d);
    }

    /** GoodsDetailPics {imgList}: the detail pictures of the goods page. */
    private Response detailImgList(Request req) {
        Map<String, Object> g = goods(req);
        if (g == null) {
            return notHeld();
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("imgList", g.get("imgList") instanceof List ? g.get("imgList") : List.of());
        return Response.ok(d);
    }

    /**
     * GoodsImg {imgList}: the picture URLs read out of a goods page's text ("response", the JSON of
     * /goods/detailImgList: data.imgList or imgList). Code 400 when the text holds none.
     */
    private Response parseImageInfo(Request req) {
        if (goods(req) == null) {
            return notHeld();
        }
        Object page = Json.tryParse(req.str("response") == null ? "" : req.str("response"));
        Map<String, Object> m = Data.map(page);
        Object list = Data.map(m.get("data")).containsKey("imgList") ? Data.map(m.get("data")).get("imgList") : m.get("imgList");
        List<String> urls = new ArrayList<>();
        if (list instanceof List) {
            for (Object u : (List<?>) list) {
                String url = Data.str(u);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    urls.add(url);
                }
            }
        }
        if (urls.isEmpty()) {
            return Response.envelope(400, "页面中没有详情图", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("imgList", urls);
        return Response.ok(d);
    }

    /**
     * RecommendGoods {list}: other goods, those of the same category first, then those of the
     * same source, each group by sales; at most recommendSize.
     */
    private Response recomByGoods(Request req) {
        Map<String, Object> g = goods(req);
        if (g == null) {
            return notHeld();
        }
        List<Map<String, Object>> others = new ArrayList<>(catalog.all());
        others.remove(g);
        others.sort(Comparator.comparingInt((Map<String, Object> o) -> same(o, g, "cid") ? 0 : same(o, g, "goodsSource") ? 1 : 2)
                .thenComparing(Comparator.comparingDouble((Map<String, Object> o) -> Data.num(o.get("sales"), 0)).reversed()));
        int size = (int) Data.num(store.obj("detail").get("recommendSize"), 6);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : others.subList(0, Math.min(size, others.size()))) {
            list.add(catalog.view(o));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        return Response.ok(d);
    }

    /**
     * Coupon {couponClickUrl, clickUrl, h5Url, deeplinkUrl}. A couponId that isn't the goods'
     * coupon is invalid (600). Taobao goods get the coupon and item links, PDD goods the page and
     * the app link.
     */
    private Response couponUrl(Request req) {
        Map<String, Object> g = goods(req);
        String couponId = req.str("couponId");
        if (g == null || (couponId != null && !couponId.isEmpty() && !couponId.equals(Data.str(g.get("couponId"))))) {
            return notHeld();
        }
        Map<String, Object> user = accounts.byToken(req.token());
        boolean pdd = Data.num(g.get("goodsSource"), 0) == 1;
        Tracking t = pdd ? new Tracking(200, user) : tracking(req, user);
        Map<String, Object> c = new LinkedHashMap<>();
        if (pdd) {
            c.put("h5Url", link("pddH5", g, t.pid));
            c.put("deeplinkUrl", link("pddDeeplink", g, t.pid));
        } else if (!t.needsAuth) {
            boolean coupon = Data.num(g.get("couponPrice"), 0) > 0;
            c.put("couponClickUrl", coupon ? link("taobaoCoupon", g, t.pid) : "");
            c.put("clickUrl", link(Data.num(g.get("goodsType"), 0) == 1 ? "tmallItem" : "taobaoItem", g, t.pid));
        } else {
            c.put("couponClickUrl", "");
            c.put("clickUrl", "");
        }
        return Response.envelope(t.code, t.code == 200 ? "success" : t.message, c);
    }

    /**
     * GoodsShare {tkl, shareUrl, qrCodeUrl} for the token's user (401 without one). Taobao goods
     * get a Taobao code, PDD goods a QR code picture; both get the share page with the user's
     * invite code. Issued codes go to the record list "share_codes".
     */
    private Response createShareCode(Request req) {
        Map<String, Object> user = accounts.byToken(req.token());
        if (user == null) {
            return Response.tokenExpired();
        }
        Map<String, Object> g = goods(req);
        if (g == null) {
            return notHeld();
        }
        boolean pdd = Data.num(g.get("goodsSource"), 0) == 1;
        Tracking t = pdd ? new Tracking(200, user) : tracking(req, user);
        Map<String, Object> s = new LinkedHashMap<>();
        String invite = Data.str(user.get("inviteCode"));
        String page = t.needsAuth ? "" : link("sharePage", g, "").replace("{inviteCode}", invite);
        s.put("tkl", pdd || t.needsAuth ? "" : "￥" + code(Data.str(g.get("goodsId")) + "|" + invite + "|" + t.pid) + "￥");
        s.put("shareUrl", page);
        s.put("qrCodeUrl", pdd ? link("qrCode", g, "").replace("{inviteCode}", invite) : "");
        if (!t.needsAuth) {
            Map<String, Object> rec = new LinkedHashMap<>(s);
            rec.put("goodsId", g.get("goodsId"));
            rec.put("passId", user.get("passId"));
            rec.put("source", req.str("source"));
            store.record("share_codes", rec);
        }
        return Response.envelope(t.code, t.code == 200 ? "success" : t.message, s);
    }

    /** Whether the links go out with the user's pid, and the answer code, for a Taobao goods. */
    private Tracking tracking(Request req, Map<String, Object> user) {
        if (user == null || req.integer("ignoreTbAuth", 0) == 1) {
            return new Tracking(200, null);
        }
        if (!Data.str(user.get("taobaoNickname")).isEmpty()) {
            return new Tracking(200, user);
        }
        String code = req.str("tbAuthCode");
        if (code == null || code.isEmpty()) {
            Tracking t = new Tracking(200, null);
            t.needsAuth = true;
            return t;
        }
        String nickname = Data.str(Data.map(store.obj("accounts").get("taobaoAuthCodes")).get(code));
        String passId = Data.str(user.get("passId"));
        if (nickname.isEmpty()) {
            return new Tracking(AUTH_FAILED, null).message("淘宝授权失败");
        }
        if (accounts.otherWith("taobaoNickname", nickname, passId) != null) {
            return new Tracking(AUTH_BOUND_ELSEWHERE, null).message("该淘宝账号已绑定其他账号");
        }
        accounts.set(passId, "taobaoNickname", nickname);
        return new Tracking(200, user);
    }

    private String link(String name, Map<String, Object> g, String pid) {
        return Data.str(Data.map(store.obj("detail").get("links")).get(name))
                .replace("{goodsId}", Data.str(g.get("goodsId")))
                .replace("{couponId}", Data.str(g.get("couponId")))
                .replace("{pid}", pid);
    }

    private Map<String, Object> goods(Request req) {
        String id = req.str("goodsId");
        if (id == null || id.isEmpty()) {
            throw new Request.Bad("goodsId is needed");
        }
        return catalog.byId(id);
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b, String field) {
        return Data.str(a.get(field)).equals(Data.str(b.get(field)));
    }

    private static Response notHeld() {
        return Response.envelope(NOT_HELD, "商品已下架或不存在", null);
    }

    /** An 11-character code made from the text (the same text gives the same code). */
    private static String code(String text) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 11; i++) {
                out.append(BASE62.charAt((h[i] & 0xff) % BASE62.length()));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Tracking {
        final int code;
        final String pid;
        String message = "";
        boolean needsAuth;

        Tracking(int code, Map<String, Object> user) {
            this.code = code;
            this.pid = user == null ? "" : Data.str(Data.map(store.obj("detail").get("links")).get("pid"))
                    .replace("{uid}", Data.str(user.get("uid")));
        }

        Tracking message(String text) {
            message = text;
            return this;
        }
    }
}
