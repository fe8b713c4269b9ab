/*
 * One eagerly created instance holds the data in a volatile field, so a value written on a
 * background thread is seen at once by the main thread. getIndexData returns null until load or
 * setIndexData has stored something.
 */
package com.torvivik.launch;

import com.torvivik.bean.IndexData;
import com.torvivik.home.goods2.HomeDataCache;

/**
 * The index data (launch banners and the other home banners) in memory. load() reads the copy
 * HomeDataCache stored at start-up, off the main thread, so the launch screen finds its banner
 * without parsing JSON; HomeDataCache.saveIndexData replaces it with each new reply.
 */
public class HomeBannerCache {

    private static final HomeBannerCache INSTANCE = new HomeBannerCache();

    private volatile IndexData indexData;

    private HomeBannerCache() {
    }

    public static HomeBannerCache getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps data set meanwhile by setIndexData.
     */
    public void load() {
        if (indexData == null) {
            indexData = HomeDataCache.getInstance().getIndexData();
        }
    }

    public IndexData getIndexData() {
        return indexData;
    }

    public void setIndexData(IndexData indexData) {
        this.indexData = indexData;
    }
}
