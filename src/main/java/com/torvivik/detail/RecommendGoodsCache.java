/*
 * Keeps the last RecommendGoods in a lazily created, double-checked singleton. It hands the entry
 * out only for the matching goods id, and only while its store time is still recent according to
 * DateUtils2.isRecent.
 */
package com.torvivik.detail;

import android.text.TextUtils;

import com.torvivik.bean.RecommendGoods;
import com.torvivik.util.DateUtils2;

/**
 * 推荐商品的缓存
 */
public class RecommendGoodsCache {
    private long cachedAt = 0;
    private RecommendGoods goods;

    private volatile static RecommendGoodsCache instance;

    private RecommendGoodsCache() {
    }

    public static RecommendGoodsCache getInstance() {
        if (null == instance) {
            synchronized (RecommendGoodsCache.class) {
                if (null == instance) {
                    instance = new RecommendGoodsCache();
                }
            }
        }
        return instance;
    }

    public void setGoods(RecommendGoods goods) {
        // A null argument is ignored, which keeps the previous entry and its timestamp.
        if (null != goods) {
            this.cachedAt = System.currentTimeMillis();
            this.goods = goods;
        }
    }

    /**
     * 获取该商品的相关商品
     */
    public RecommendGoods getGoods(String goodsID) {
        // Returns null for a null id, an empty cache, a different goods id or a stale entry.
        if (goodsID == null || goods == null) {
            return null;
        }
        if (TextUtils.equals(goodsID, goods.goodId)) {
            if (DateUtils2.isRecent(this.cachedAt)) {
                return goods;
            }
        }
        return null;
    }
}
