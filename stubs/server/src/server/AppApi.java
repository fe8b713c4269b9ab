package server;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own server, https://www.app.example (the goods-list pages also use the name
 * www.savings-app.example). Answers carry the envelope {"code","msg","data"}.
 *
 * Token rule: /user/* answers JSON code 401 unless the request carries a known, unexpired token
 * (header "token", else parameter "token"). The public endpoints serve everyone and only use a
 * valid token to tell a logged-in user from a guest.
 */
public final class AppApi extends Api {
    private final Catalog catalog;
    private final Accounts accounts;

    public AppApi(Store store) {
        super(store, "www.app.example", "www.savings-app.example");
        catalog = new Catalog(store);
        accounts = new Accounts(store);
        on("/Config/Index", this::config);
        on("/index/getData", this::indexData);
        on("/index/bannerList", this::bannerList);
        on("/index/windowBanner", this::windowBanner);
        on("/index/searchWordList", this::searchWordList);
        on("/index/categoryList", this::categoryList);
        on("/index/tags", this::tags);
        on("/index/goodsRec", this::goodsRec);
        on("/task/taskBubble", this::taskBubble);
        on("/user/refreshToken", this::refreshToken);
        on("/user/baseInfo", this::baseInfo);
        on("/user/taobaoAuthorization", this::taobaoAuthorization);
        onPrefix("/img/", Images::serve);
    }

    /** ConfigInfo. The document keeps "config" and "rebateConfig" as name-to-value objects; the app wants [{name, value}]. */
    private Response config(Request req) {
        Map<String, Object> c = Data.cast(Json.copy(store.obj("config")));
        c.put("config", pairs(c.get("config"), false));
        c.put("rebateConfig", pairs(c.get("rebateConfig"), true));
        return Response.ok(c);
    }

    private static Object pairs(Object v, boolean intValues) {
        if (!(v instanceof Map)) {
            return v;
        }
        List<Object> list = new ArrayList<>();
        Data.map(v).forEach((name, value) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", name);
            item.put("value", intValues ? (Object) (long) Data.num(value, 0) : Data.str(value));
            list.add(item);
        });
        return list;
    }

    /** IndexData. Banners outside their startTime..endTime are left out; the new-user popup only goes to guests. */
    private Response indexData(Request req) {
        boolean loggedIn = account(req) != null;
        Map<String, Object> d = new LinkedHashMap<>();
        store.obj("index").forEach((k, v) -> {
            Object kept = activeOnly(v);
            if (kept != null && !(loggedIn && "newUserPopup".equals(k))) {
                d.put(k, kept);
            }
        });
        return Response.ok(d);
    }

    /**
     * HomeBannerData {topBanner, focusBanner, actBanner, specialBanner}. topBanner.newUser only
     * goes to guests; a special-banner item with "endsAt": "HH:mm" gets timeLimit, the
     * milliseconds left until that time of day.
     */
    private Response bannerList(Request req) {
        boolean loggedIn = account(req) != null;
        Map<String, Object> d = Data.cast(activeOnly(store.obj("banners")));
        Map<String, Object> top = Data.map(d.get("topBanner"));
        if (loggedIn) {
            top.remove("newUser");
        }
        for (Map<String, Object> item : Data.list(Data.map(d.get("specialBanner")).get("list"))) {
            Object endsAt = item.remove("endsAt");
            if (endsAt != null) {
                item.put("timeLimit", millisUntil(Data.str(endsAt)));
            }
        }
        return Response.ok(d);
    }

    /**
     * DisplayWindowBean {"list": [window]}. A window is {type, title, icon, moreUrl, ..., list}.
     * Goods windows (type 0 猜你喜欢, 1 爆款热卖, 2 限时抢购) list the goods named in goodsIds, or
     * else the first "size" goods: type 1 by sales, type 2 by coupon share of the price, type 0
     * in stored order. Other windows (3 品质生活) list DisplayWindowBanner items; one with a
     * goodsId gets the missing picture, title and price from the catalogue.
     */
    private Response windowBanner(Request req) {
        List<Object> windows = new ArrayList<>();
        for (Map<String, Object> w : Data.list(Json.copy(store.obj("windowBanner").get("list")))) {
            int type = (int) Data.num(w.get("type"), 0);
            int size = (int) Data.num(w.remove("size"), 6);
            Object ids = w.remove("goodsIds");
            if (type <= 2) {
                List<Map<String, Object>> goods = new ArrayList<>();
                if (ids instanceof List) {
                    for (Object id : (List<?>) ids) {
                        Map<String, Object> g = catalog.byId(Data.str(id));
                        if (g != null) {
                            goods.add(g);
                        }
                    }
                } else if (type == 1) {
                    goods = catalog.sort(catalog.all(), Catalog.ORDER_SALES);
                } else if (type == 2) {
                    goods = new ArrayList<>(catalog.all());
                    goods.sort(Comparator.comparingDouble(AppApi::couponShare).reversed());
                } else {
                    goods = catalog.all();
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> g : goods.subList(0, Math.min(size, goods.size()))) {
                    list.add(catalog.view(g));
                }
                w.put("list", list);
            } else {
                for (Map<String, Object> item : Data.list(w.get("list"))) {
                    fillFromGoods(item);
                }
            }
            windows.add(w);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", windows);
        return Response.ok(d);
    }

    private static double couponShare(Map<String, Object> g) {
        double cost = Data.num(g.get("costPrice"), 0);
        return cost <= 0 ? 0 : Data.num(g.get("couponPrice"), 0) / cost;
    }

    private void fillFromGoods(Map<String, Object> item) {
        Map<String, Object> g = catalog.byId(Data.str(item.get("goodsId")));
        if (g == null) {
            return;
        }
        Map<String, Object> v = catalog.view(g);
        item.putIfAbsent("picUrl", v.get("picUrl"));
        item.putIfAbsent("goodsTitle", v.get("title"));
        item.putIfAbsent("goodsPrice", v.get("rebatePrice"));
        item.putIfAbsent("goodsSource", v.get("goodsSource"));
        item.putIfAbsent("typeFlag", 3);
    }

    /** HomeSearchKeyWordData {list: [{title, isSearch}]}: isSearch is 1 when the catalogue has goods for the word. */
    private Response searchWordList(Request req) {
        List<Object> list = new ArrayList<>();
        Object home = store.obj("searchWords").get("home");
        for (Object w : home instanceof List<?> words ? words : List.of()) {
            String title = Data.str(w);
            if (!title.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", title);
                item.put("isSearch", catalog.search(title).isEmpty() ? 0 : 1);
                list.add(item);
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        return Response.ok(d);
    }

    /** CategoryData {list: [{tagId, tagName, icon, secondCategory: [...]}]}; second-level categories without goods are left out. */
    private Response categoryList(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : Data.list(Json.copy(store.obj("categories").get("list")))) {
            List<Object> second = new ArrayList<>();
            for (Map<String, Object> s : Data.list(c.get("secondCategory"))) {
                if (!catalog.select((int) Data.num(s.get("tagId"), -1), null).isEmpty()) {
                    second.add(s);
                }
            }
            c.put("secondCategory", second);
            list.add(c);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        return Response.ok(d);
    }

    /**
     * TagData {list: [Tag]} for parentId (0: the home tabs). The tags come from the document
     * "tags" (entries with that parentId), else from the second-level categories of the category
     * with that id.
     */
    private Response tags(Request req) {
        int parentId = req.integer("parentId", 0);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : Data.list(store.obj("tags").get("list"))) {
            if (Data.num(t.get("parentId"), 0) == parentId) {
                list.add(t);
            }
        }
        if (list.isEmpty()) {
            for (Map<String, Object> c : Data.list(store.obj("categories").get("list"))) {
                if (Data.num(c.get("tagId"), -1) == parentId) {
                    list.addAll(Data.list(c.get("secondCategory")));
                }
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        return Response.ok(d);
    }

    /**
     * GoodsData {list, hasNext}, one page of the catalogue. Reads pageNo (from 1; default 1),
     * pageSize (default the catalogue's pageSize), and the optional filters cid, goodsSource and
     * orderType (0, 1 sales, 9 price falling, 10 price rising), which goods-list URLs may carry.
     */
    private Response goodsRec(Request req) {
        int pageNo = req.integer("pageNo", 1);
        int size = req.integer("pageSize", catalog.pageSize());
        if (pageNo < 1 || size < 1 || size > 100) {
            throw new Request.Bad("pageNo or pageSize out of range");
        }
        Integer cid = req.str("cid") == null ? null : req.integer("cid", 0);
        Integer source = req.str("goodsSource") == null ? null : req.integer("goodsSource", 0);
        List<Map<String, Object>> goods = catalog.sort(catalog.select(cid, source), req.integer("orderType", 0));
        return Response.ok(catalog.page(goods, pageNo, size));
    }

    /**
     * Bubble {img, desc, gold, isShow, imgClick, starTitle, starUrl}. A logged-in user sees the
     * coins of the account in gold and desc ("{gold}" in desc is replaced); a guest gets
     * guestGold and guestDesc.
     */
    private Response taskBubble(Request req) {
        Map<String, Object> doc = store.obj("bubble");
        Map<String, Object> user = account(req);
        String gold = user != null ? Data.str(user.getOrDefault("coins", 0L)) : Data.str(doc.get("guestGold"));
        String desc = Data.str(doc.get(user != null ? "desc" : "guestDesc")).replace("{gold}", gold);
        Map<String, Object> b = new LinkedHashMap<>();
        for (String k : new String[]{"img", "isShow", "imgClick", "starTitle", "starUrl"}) {
            b.put(k, doc.get(k));
        }
        b.put("desc", desc);
        b.put("gold", gold);
        return Response.ok(b);
    }

    /**
     * TokenData {token}. Needs passId, salt and the old token (parameter "token", else the
     * header): passId and salt must name one account and the token must have been issued to it;
     * an expired token may be refreshed. The old token stays valid until it expires.
     */
    private Response refreshToken(Request req) {
        String passId = req.str("passId");
        String salt = req.str("salt");
        String token = req.str("token") != null ? req.str("token") : req.token();
        if (passId == null || salt == null || token == null) {
            throw new Request.Bad("passId, salt and token are needed");
        }
        Map<String, Object> account = accounts.byPassId(passId);
        if (account == null || !salt.equals(Data.str(account.get("salt"))) || !passId.equals(accounts.tokenOwner(token))) {
            return Response.tokenExpired();
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", accounts.issueToken(passId));
        return Response.ok(d);
    }

    /** GSQUser of the token's account. */
    private Response baseInfo(Request req) {
        Map<String, Object> account = account(req);
        return account == null ? Response.tokenExpired() : Response.ok(accounts.profile(account));
    }

    /**
     * TbAuthData {taobaoNickname}: binds the Taobao account of tbAuthCode (the map "taobaoAuthCodes" of the document
     * "accounts": code to Taobao nickname) to the token's account. 401 without a valid token, BADREQUEST without a
     * code, 600 for an unknown code, 602 when that Taobao account is bound to another user.
     */
    private Response taobaoAuthorization(Request req) {
        Map<String, Object> account = account(req);
        if (account == null) {
            return Response.tokenExpired();
        }
        String code = req.str("tbAuthCode");
        if (code == null || code.isEmpty()) {
            throw new Request.Bad("tbAuthCode is needed");
        }
        String nickname = Data.str(Data.map(store.obj("accounts").get("taobaoAuthCodes")).get(code));
        if (nickname.isEmpty()) {
            return Response.envelope(600, "淘宝授权失败", null);
        }
        String passId = Data.str(account.get("passId"));
        if (accounts.otherWith("taobaoNickname", nickname, passId) != null) {
            return Response.envelope(602, "该淘宝账号已绑定其他账号", null);
        }
        accounts.set(passId, "taobaoNickname", nickname);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("taobaoNickname", nickname);
        return Response.ok(d);
    }

    private Map<String, Object> account(Request req) {
        return accounts.byToken(req.token());
    }

    /**
     * A copy of v without the banners that are outside their time: any object with a positive
     * startTime or endTime (epoch ms) counts as a banner. An inactive banner at the top gives null.
     */
    private static Object activeOnly(Object v) {
        long now = System.currentTimeMillis();
        if (v instanceof Map) {
            Map<String, Object> m = Data.cast(v);
            long start = (long) Data.num(m.get("startTime"), 0);
            long end = (long) Data.num(m.get("endTime"), 0);
            if ((start > 0 && now < start) || (end > 0 && now >= end)) {
                return null;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> {
                Object kept = activeOnly(x);
                if (kept != null || x == null) {
                    out.put(k, kept);
                }
            });
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<?>) v) {
                Object kept = activeOnly(x);
                if (kept != null) {
                    out.add(kept);
                }
            }
            return out;
        }
        return v;
    }

    /** Milliseconds from now to the next "HH:mm" of the local clock. */
    private static long millisUntil(String clock) {
        try {
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime at = now.toLocalDate().atTime(LocalTime.parse(clock));
            if (!at.isAfter(now)) {
                at = at.plusDays(1);
            }
            return Duration.between(now, at).toMillis();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }
}
