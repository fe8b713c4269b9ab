package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The goods catalogue, document "goods": {"pageSize": n, "shares": {...}, "list": [goods]}.
 * A stored goods holds the app's Goods fields that are facts (goodsId, title, pictures, shop,
 * costPrice, couponPrice = coupon amount, reservePrice, goodsSource, goodsType ...) plus these
 * server-side fields: cid (second-level category id), commissionRate, sales, couponDays, keywords.
 * {@link #view} turns one into what the app reads, working out the price after coupon, the rebate
 * and the coupon flag. Categories come from the document "categories".
 */
public final class Catalog {
    private static final Set<String> INTERNAL = Set.of("cid", "commissionRate", "sales", "couponDays", "keywords");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /** orderType values the app sends: recommended (stored order), by sales, price falling, price rising. */
    public static final int ORDER_DEFAULT = 0, ORDER_SALES = 1, ORDER_PRICE_DOWN = 9, ORDER_PRICE_UP = 10;

    private final Store store;

    public Catalog(Store store) {
        this.store = store;
    }

    public List<Map<String, Object>> all() {
        return Data.list(store.obj("goods").get("list"));
    }

    public Map<String, Object> byId(String goodsId) {
        for (Map<String, Object> g : all()) {
            if (Data.str(g.get("goodsId")).equals(goodsId)) {
                return g;
            }
        }
        return null;
    }

    public int pageSize() {
        return (int) Data.num(store.obj("goods").get("pageSize"), 10);
    }

    /**
     * Goods of a category (a first-level id takes in all of its second-level ones; null for any)
     * and of a source (0 Taobao, 1 PDD; null for any), in stored order.
     */
    public List<Map<String, Object>> select(Integer cid, Integer goodsSource) {
        List<Long> cids = cid == null ? null : categoryIds(cid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : all()) {
            if (cids != null && !cids.contains((long) Data.num(g.get("cid"), -1))) {
                continue;
            }
            if (goodsSource != null && Data.num(g.get("goodsSource"), 0) != goodsSource) {
                continue;
            }
            out.add(g);
        }
        return out;
    }

    /** Goods whose title, shop or keywords hold every word of the query (case ignored). */
    public List<Map<String, Object>> search(String query) {
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Map<String, Object>> out = new ArrayList<>();
        if (words.length == 0 || words[0].isEmpty()) {
            return out;
        }
        for (Map<String, Object> g : all()) {
            String text = (Data.str(g.get("title")) + " " + Data.str(g.get("shopTitle")) + " "
                    + Data.str(g.get("keywords"))).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                out.add(g);
            }
        }
        return out;
    }

    /** Sorts a copy of the list by the app's orderType; unknown types keep the order. */
    public List<Map<String, Object>> sort(List<Map<String, Object>> goods, int orderType) {
        List<Map<String, Object>> out = new ArrayList<>(goods);
        Comparator<Map<String, Object>> byPrice = Comparator.comparing(g -> finalPrice(g));
        switch (orderType) {
            case ORDER_SALES:
                out.sort(Comparator.comparingDouble((Map<String, Object> g) -> Data.num(g.get("sales"), 0)).reversed());
                break;
            case ORDER_PRICE_DOWN:
                out.sort(byPrice.reversed());
                break;
            case ORDER_PRICE_UP:
                out.sort(byPrice);
                break;
            default:
        }
        return out;
    }

    /** One page (pageNo from 1) as the app's GoodsData: {"list": [...], "hasNext": bool}. */
    public Map<String, Object> page(List<Map<String, Object>> goods, int pageNo, int size) {
        int from = (int) Math.min(goods.size(), (long) (pageNo - 1) * size);
        int to = Math.min(goods.size(), from + size);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : goods.subList(from, to)) {
            list.add(view(g));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", list);
        page.put("hasNext", to < goods.size());
        return page;
    }

    /** A stored goods as the app's Goods bean. */
    public Map<String, Object> view(Map<String, Object> g) {
        Map<String, Object> v = new LinkedHashMap<>();
        g.forEach((k, x) -> {
            if (!INTERNAL.contains(k)) {
                v.put(k, Json.copy(x));
            }
        });
        BigDecimal coupon = money(g.get("couponPrice"));
        BigDecimal price = finalPrice(g);
        BigDecimal commission = price.multiply(BigDecimal.valueOf(Data.num(g.get("commissionRate"), 0)));
        Map<String, Object> shares = Data.map(store.obj("goods").get("shares"));
        BigDecimal earn = share(commission, shares.get("user"), 0.5);

        v.put("couponPrice", coupon.stripTrailingZeros().toPlainString());
        v.put("hasCoupon", coupon.signum() > 0 ? 1 : 2);
        v.put("rebatePrice", price.doubleValue());
        v.put("earnSum", earn.toPlainString());
        Map<String, Object> allEarn = new LinkedHashMap<>();
        allEarn.put("agentRebate", share(commission, shares.get("agent"), 0.9).doubleValue());
        allEarn.put("vipRebate", share(commission, shares.get("vip"), 0.7).doubleValue());
        v.put("allEarnSum", allEarn);
        Map<String, Object> revenue = new LinkedHashMap<>();
        revenue.put("revenueText", "返");
        revenue.put("amount", earn.doubleValue());
        revenue.put("revenueAmount", earn.doubleValue());
        revenue.put("valid", earn.signum() > 0);
        revenue.put("isValid", earn.signum() > 0 ? 1 : 0);
        v.put("revenue", revenue);
        v.put("purchaseStr", count((long) Data.num(g.get("sales"), 0)));
        int days = (int) Data.num(g.get("couponDays"), 0);
        if (coupon.signum() > 0 && days > 0 && !v.containsKey("couponValidDate")) {
            LocalDate today = LocalDate.now();
            v.put("couponValidDate", DAY.format(today) + "-" + DAY.format(today.plusDays(days)));
        }
        return v;
    }

    /** costPrice less the coupon, never below 0, in cents. */
    public BigDecimal finalPrice(Map<String, Object> g) {
        BigDecimal p = money(g.get("costPrice")).subtract(money(g.get("couponPrice")));
        return p.signum() < 0 ? BigDecimal.ZERO.setScale(2) : p;
    }

    /** The category ids a cid stands for: itself and, for a first-level one, its children. */
    private List<Long> categoryIds(long cid) {
        List<Long> ids = new ArrayList<>();
        ids.add(cid);
        for (Map<String, Object> c : Data.list(store.obj("categories").get("list"))) {
            if (Data.num(c.get("tagId"), -1) == cid) {
                for (Map<String, Object> s : Data.list(c.get("secondCategory"))) {
                    ids.add((long) Data.num(s.get("tagId"), -1));
                }
            }
        }
        return ids;
    }

    private static BigDecimal money(Object v) {
        return BigDecimal.valueOf(Data.num(v, 0)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal share(BigDecimal commission, Object part, double def) {
        return commission.multiply(BigDecimal.valueOf(Data.num(part, def))).setScale(2, RoundingMode.DOWN);
    }

    /** A sales count as the app shows it: 8560, 1.2万. */
    private static String count(long n) {
        if (n < 10000) {
            return String.valueOf(n);
        }
        return BigDecimal.valueOf(n).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString() + "万";
    }
}
