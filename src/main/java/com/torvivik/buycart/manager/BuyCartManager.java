/*
 * One shared instance holds a cart look-up from start to end. getCartItems turns a cart page URL
 * into its distinct item ids and drops the goods found before. CartDataPresenter adds a tag for
 * each running request and removes it on each answer, while addFoundGoods keeps only goods with a
 * coupon or a rebate. The coupon count, the coupon sum and the rebate check are worked out from
 * that kept set on every call and never cached. The guide flag lives in SharedPrefs, so it lasts
 * across restarts.
 */
package com.torvivik.buycart.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.torvivik.bean.GSQUser;
import com.torvivik.bean.Goods;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.SharedPrefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the buy cart: the Taobao cart page, the items of the cart being looked up (their request
 * tags) and the goods found for them, with the coupons and rebates among them.
 */
public class BuyCartManager {
    /** The Taobao cart page; the cart script runs only on pages under it. */
    private static final String CART_URL = "https://h5.m.taobao.com/mlapp/cart.html";
    /**
     * Handed out unchanged by getScriptName, as the help page address is by getHelpUrl.
     */
    private static final String SCRIPT_NAME = "buy_cart.js";
    private static final String HELP_URL = "https://www.app-service.example/h5/v1/buy-cart-help.html";
    /**
     * Stored as true once markGuideShown runs; while the key is absent the guide is still due.
     */
    private static final String KEY_GUIDE_SHOWN = "buy_cart_guide_shown";
    /** The query parameter of a cart URL that lists the item ids, comma separated. */
    private static final String PARAM_ITEMS = "itemIds";

    /**
     * The volatile field and the double check in getInstance give every thread the same fully
     * built instance, created on first use.
     */
    private static volatile BuyCartManager instance;
    private final List<String> cartTags = new ArrayList<>();
    /**
     * Keyed by item id in insertion order, so getFoundGoods lists goods in the order their answers
     * came; a second answer for the same id replaces the goods but keeps its place.
     */
    private final Map<String, Goods> foundGoods = new LinkedHashMap<>();

    private BuyCartManager() {
    }

    public static BuyCartManager getInstance() {
        if (instance == null) {
            synchronized (BuyCartManager.class) {
                if (instance == null) {
                    instance = new BuyCartManager();
                }
            }
        }
        return instance;
    }

    /** The user has bound a Taobao account, which rebates of the cart need. */
    public boolean isAuthorized() {
        GSQUser user = UserHelper.getInstance().isLoggedIn() ? UserHelper.getInstance().getUser() : null;
        return user != null && !TextUtils.isEmpty(user.taobaoNickname);
    }

    public String getCartUrl() {
        return CART_URL;
    }

    public String getScriptName() {
        return SCRIPT_NAME;
    }

    public String getHelpUrl() {
        return HELP_URL;
    }

    /** Taobao goods. */
    public int getSource() {
        return 0;
    }

    /**
     * The item ids a cart URL lists; a new list starts a new look-up, so what was found before is
     * dropped.
     */
    public synchronized List<String> getCartItems(String url) {
        foundGoods.clear();
        List<String> items = new ArrayList<>();
        // A null or empty URL, or one without the parameter, gives an empty list.
        String ids = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter(PARAM_ITEMS);
        if (!TextUtils.isEmpty(ids)) {
            // Ids are trimmed, blanks dropped and repeats kept once, in first-seen order:
            // itemIds=11, 22,,11 yields [11, 22].
            for (String id : ids.split(",")) {
                if (!TextUtils.isEmpty(id.trim()) && !items.contains(id.trim())) {
                    items.add(id.trim());
                }
            }
        }
        return items;
    }

    /** The tags of the look-ups still running; the screen cancels and empties them. */
    public List<String> getCartTags() {
        return cartTags;
    }

    public synchronized void addFoundGoods(String itemId, Goods goods) {
        // A null goods, or one with neither a coupon nor a positive rebate, is not kept, so it
        // counts toward nothing below.
        if (goods != null && (goods.hasCoupon() || goods.getDoubleEarnsum() > 0)) {
            foundGoods.put(itemId, goods);
        }
    }

    public synchronized List<Goods> getFoundGoods() {
        // Returns a copy, so callers can iterate it while later answers keep changing the map.
        return new ArrayList<>(foundGoods.values());
    }

    public synchronized boolean hasCoupon() {
        return getCouponCount() > 0;
    }

    public synchronized boolean hasRebate() {
        for (Goods goods : foundGoods.values()) {
            if (goods.getDoubleEarnsum() > 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getCouponCount() {
        int count = 0;
        for (Goods goods : foundGoods.values()) {
            if (goods.hasCoupon()) {
                count++;
            }
        }
        return count;
    }

    public synchronized float getCouponAmount() {
        float amount = 0f;
        for (Goods goods : foundGoods.values()) {
            if (goods.hasCoupon()) {
                // Sums coupon values as a float, so coupons of 5 and 10.5 give 15.5; goods without
                // a coupon add nothing even when they carry a rebate.
                amount += (float) goods.getDoubleCoupon();
            }
        }
        return amount;
    }

    public boolean shouldShowGuide() {
        return !SharedPrefs.getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void markGuideShown() {
        SharedPrefs.putBoolean(KEY_GUIDE_SHOWN, true);
    }
}
