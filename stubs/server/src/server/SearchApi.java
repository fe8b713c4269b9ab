package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The search and tag-list paths of https://www.app.example, and the outside suggestion host
 * suggest.taobao.com: goods search over the catalogue, hot words and the suggested word (document
 * "searchWords": hot, suggest), suggestions from goods titles, Taobao codes (document "search":
 * tkl, code to goodsId) and the goods of a tag.
 */
public final class SearchApi extends Api {
    /** A Taobao code: a marker, 9 to 11 letters or digits, the same marker. */
    private static final Pattern TKL = Pattern.compile("([￥$€#])([a-zA-Z0-9]{9,11})\\1");
    private static final int MAX_SUGGESTIONS = 10;
    private final Catalog catalog;

    public SearchApi(Store store) {
        super(store, "www.app.example", "suggest.taobao.com");
        catalog = new Catalog(store);
        on("/goods/search", this::search);
        on("/Goods/SearchHot", this::hotWords);
        on("/Goods/SearchSuggest", this::suggestedWord);
        on("/goods/SearchAssoc", this::assoc);
        on("/sug", this::taobaoSuggest);
        on("/goods/smartSearch", this::smartSearch);
        on("/goods/tagList", this::tagList);
    }

    /**
     * SearchGoodsData {list, recom, hasNext}: goods matching q (Catalog.search) of the platform
     * goodsSource (default any), coupon only when hasCoupon is 1, sorted by orderType, page pageNo.
     * When page 1 finds nothing, recom holds the platform's best sellers.
     */
    private Response search(Request req) {
        String q = req.str("q");
        int pageNo = req.integer("pageNo", 1);
        if (q == null || q.trim().isEmpty() || pageNo < 1) {
            throw new Request.Bad("q and pageNo are needed");
        }
        Integer source = req.str("goodsSource") == null ? null : req.integer("goodsSource", 0);
        boolean couponOnly = req.integer("hasCoupon", 2) == 1;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : catalog.search(q)) {
            if ((source == null || Data.num(g.get("goodsSource"), 0) == source)
                    && (!couponOnly || Data.num(g.get("couponPrice"), 0) > 0)) {
                found.add(g);
            }
        }
        Map<String, Object> d = catalog.page(catalog.sort(found, req.integer("orderType", 0)), pageNo, catalog.pageSize());
        List<Object> recom = new ArrayList<>();
        if (found.isEmpty() && pageNo == 1) {
            for (Object g : Data.list(catalog.page(catalog.sort(catalog.select(null, source), Catalog.ORDER_SALES),
                    1, catalog.pageSize()).get("list"))) {
                recom.add(g);
            }
        }
        d.put("recom", recom);
        return Response.ok(d);
    }

    /** SearchHotWordData {list: [{word, color}]}. */
    private Response hotWords(Request req) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", Json.copy(Data.list(store.obj("searchWords").get("hot"))));
        return Response.ok(d);
    }

    /** SearchWord {searchWord}. */
    private Response suggestedWord(Request req) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("searchWord", Data.str(store.obj("searchWords").get("suggest")));
        return Response.ok(d);
    }

    /** SearchAssocData {list: [{word}]}: the titles holding query. */
    private Response assoc(Request req) {
        List<Object> list = new ArrayList<>();
        for (String title : titlesHolding(req.str("query"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("word", title);
            list.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        return Response.ok(d);
    }

    /** Taobao's suggestion answer {"result": [[word, count]]} for q, from the same titles. */
    private Response taobaoSuggest(Request req) {
        List<Object> result = new ArrayList<>();
        for (String title : titlesHolding(req.str("q"))) {
            result.add(List.of(title, String.valueOf(catalog.search(title).size())));
        }
        return Response.json(200, Map.of("result", result));
    }

    private Set<String> titlesHolding(String query) {
        Set<String> titles = new LinkedHashSet<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            for (Map<String, Object> g : catalog.all()) {
                String title = Data.str(g.get("title"));
                if (titles.size() < MAX_SUGGESTIONS && title.toLowerCase(Locale.ROOT).contains(q)) {
                    titles.add(title);
                }
            }
        }
        return titles;
    }

    /** TklGoodsData {item}: the goods of the Taobao code found in q; 600 for text without a known code. */
    private Response smartSearch(Request req) {
        Matcher m = TKL.matcher(req.str("q") == null ? "" : req.str("q"));
        Map<String, Object> g = m.find()
                ? catalog.byId(Data.str(Data.map(store.obj("search").get("tkl")).get(m.group(2)))) : null;
        if (g == null) {
            return Response.envelope(600, "没有找到淘口令对应的商品", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("item", catalog.view(g));
        return Response.ok(d);
    }

    /**
     * GoodsData {list, hasNext} of the tag cid (a first-level category takes in its second-level
     * ones), page pageNo; orderType sorts, hasCoupon 1 keeps goods with a coupon.
     */
    private Response tagList(Request req) {
        int pageNo = req.integer("pageNo", 1);
        if (req.str("cid") == null || pageNo < 1) {
            throw new Request.Bad("cid and pageNo are needed");
        }
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> g : catalog.select(req.integer("cid", 0), null)) {
            if (req.integer("hasCoupon", 2) != 1 || Data.num(g.get("couponPrice"), 0) > 0) {
                goods.add(g);
            }
        }
        return Response.ok(catalog.page(catalog.sort(goods, req.integer("orderType", 0)), pageNo, catalog.pageSize()));
    }
}
