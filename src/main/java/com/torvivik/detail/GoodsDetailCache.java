/*
 * Process-wide single slot that holds the last loaded GoodsDetail and the time it was stored.
 * isCachedFor answers true only while that entry is recent according to DateUtils2.isRecent and
 * belongs to the requested goods id.
 */
package com.torvivik.detail;

import android.text.TextUtils;

import com.torvivik.bean.GoodsDetail;
import com.torvivik.util.DateUtils2;

public class GoodsDetailCache {
    private GoodsDetail detail;
    private long cachedAt;
    public static volatile GoodsDetailCache instance;

    public static GoodsDetailCache getInstance() {
        if (instance == null) {
            synchronized (GoodsDetailCache.class) {
                if (instance == null) {
                    instance = new GoodsDetailCache();
                }
            }
        }

        return instance;
    }

    public void setDetail(GoodsDetail detail) {
        // Every store restamps the time, even when the detail passed in is null.
        cachedAt = System.currentTimeMillis();
        this.detail = detail;
    }

    public GoodsDetail getDetail() {
        return detail;
    }

    public void clear() {
        detail = null;
        cachedAt = 0;
    }

    public boolean isValid() {
        return DateUtils2.isRecent(cachedAt);
    }

    /**
     * Returns false for a missing or stale detail, a detail without an item, or an empty id;
     * otherwise it compares the ids exactly.
     */
    public boolean isCachedFor(String goodsId) {
        // check if detail is valid
        if (detail == null || !isValid()) {
            return false;
        }
        // check parameter
        if (detail.item == null || TextUtils.isEmpty(goodsId)) {
            return false;
        }
        return goodsId.equals(detail.item.getGoodsId());
    }
}
