/*
 * Keeps the home screen's index, banner and recommended-goods payloads in memory and in shared
 * preferences as JSON. Each getter loads its payload from preferences on the first call after
 * process start. Saving index data first prefetches its launch-screen and invite-friend images,
 * then writes preferences, hands the object to HomeBannerCache and replaces the in-memory copy.
 * The launch banner is picked in rotation from the index data held by HomeBannerCache, using a
 * stored position that advances on each pick. The class also keeps per-tag enabled flags in
 * memory, the first-open timestamp, and a preference flag read by isTklSearchAllowed.
 */
package com.torvivik.home.goods2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.torvivik.bean.BaseBanner;
import com.torvivik.bean.GoodsData;
import com.torvivik.bean.HomeBannerData;
import com.torvivik.bean.IndexData;
import com.torvivik.bean.LaunchBanner;
import com.torvivik.bean.Tag;
import com.torvivik.common.SharedPrefs;
import com.torvivik.common.JsonUtils;
import com.torvivik.image.ImageLoader;
import com.torvivik.launch.HomeBannerCache;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A process-wide singleton. Only the instance reference is volatile; the cached fields have no
 * synchronization.
 */
public class HomeDataCache {

    /**
     * Passed as the first argument to the three-argument SharedPrefs calls, which here are used
     * only for the recommended-goods entry.
     */
    private static final String spName = "key_homedata_sp_name";

    private static final int maxCount = 3;

    private static volatile HomeDataCache instance;

    private IndexData indexData;
    private HomeBannerData homeBannerData;
    private GoodsData goodsData;

    /**
     * Zero means either not loaded yet or never recorded; getFirstOpenTime fills it from
     * preferences.
     */
    private long firstOpenTime = 0;

    private Tag tag;
    /**
     * Maps a tag id to its enabled flag and lives only in memory. An id missing from the map
     * counts as enabled in isCurrentTagEnabled.
     */
    private LinkedHashMap<String, Boolean> tagStates = new LinkedHashMap<>();

    private HomeDataCache() {
    }

    /**
     * Double-checked locking: once the instance exists, the read outside the lock skips
     * synchronization. The second read inside the lock stops two threads that both saw null from
     * each creating an instance.
     */
    public static HomeDataCache getInstance() {
        HomeDataCache localInstance = instance;
        if (localInstance == null) {
            synchronized (HomeDataCache.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HomeDataCache();
                }
            }
        }
        return localInstance;
    }

    public IndexData getIndexData() {
        // A null result, for example when nothing is stored yet, leaves the field null, so the
        // next call reads preferences again.
        if (indexData == null) {
            String json = SharedPrefs.getString("home_banner_info_new", null);
            indexData = JsonUtils.fromJson(json, IndexData.class);
        }
        return indexData;
    }

    public void saveIndexData(Context context, IndexData indexData) {
        if (context == null || indexData == null) {
            return;
        }
        // The prefetch must run before the field is replaced. prefetchIndex reaches the field
        // through getInviteFriendBgUrl and compares the new invite URL with the previously saved
        // one.
        prefetchIndex(context, indexData);
        SharedPrefs.putString("home_banner_info_new", JSON.toJSONString(indexData));
        // HomeBannerCache gets the same object; getLaunchBanner reads it from there, not from this
        // class's field.
        HomeBannerCache.getInstance().setIndexData(indexData);
        this.indexData = indexData;
    }

    public void saveHomeBannerData(Context context, HomeBannerData bannerData) {
        if (context == null || bannerData == null) {
            return;
        }
        SharedPrefs.putString("home_banner_data", JSON.toJSONString(bannerData));
        this.homeBannerData = bannerData;
    }

    public HomeBannerData getHomeBannerData() {
        if (homeBannerData == null) {
            String json = SharedPrefs.getString("home_banner_data", null);
            homeBannerData = JsonUtils.fromJson(json, HomeBannerData.class);
        }
        return homeBannerData;
    }

    public void saveGoodsData(GoodsData goodsData) {
        if (goodsData == null) {
            return;
        }
        SharedPrefs.putString(spName, "home_recommend", JSON.toJSONString(goodsData));
        this.goodsData = goodsData;
    }

    public GoodsData getGoodsData() {
        if (goodsData == null) {
            String json = SharedPrefs.getString(spName, "home_recommend", null);
            goodsData = JsonUtils.fromJson(json, GoodsData.class);
        }
        return goodsData;
    }

    /**
     * Returns the user banner only when it has a non-empty picture URL. It returns null otherwise,
     * including when no index data is stored.
     */
    public BaseBanner getValidUserBanner() {
        IndexData indexData = getIndexData();
        if (indexData != null) {
            BaseBanner userBanner = indexData.getUserBanner();
            if (userBanner != null && !TextUtils.isEmpty(userBanner.getPicUrl())) {
                return userBanner;
            }
        }
        return null;
    }

    private void prefetchIndex(Context context, IndexData indexData) {
        if (context == null || indexData == null) {
            return;
        }
        preloadLaunchBanners(context, indexData.getLaunchScreen());
        String localInviteFriendBgUrl = getInviteFriendBgUrl();
        String inviteFriendBgUrl = getInviteBgUrl(indexData);
        // Prefetches only when the new URL is non-empty and differs from the stored one. For
        // example, stored A and new A skips, while stored null and new B fetches. The subscriber
        // ignores both outcomes.
        if (!TextUtils.isEmpty(inviteFriendBgUrl) && (localInviteFriendBgUrl == null || !TextUtils.equals(localInviteFriendBgUrl, inviteFriendBgUrl))) {
            ImageLoader.prefetch(inviteFriendBgUrl, new BaseDataSubscriber<Void>() {
                @Override
                protected void onFailureImpl(DataSource<Void> dataSource) {

                }

                @Override
                protected void onNewResultImpl(DataSource<Void> dataSource) {

                }
            });
        }
    }

    /**
     * Reads from HomeBannerCache rather than getIndexData. Every call with a non-empty banner list
     * advances the stored rotation position.
     */
    public LaunchBanner getLaunchBanner() {
        IndexData indexData = HomeBannerCache.getInstance().getIndexData();
        return pickLaunchBanner(indexData);
    }

    private static final String LaunchImagePositionKey = "key_launch_image_position";

    private LaunchBanner pickLaunchBanner(IndexData indexData) {
        if (indexData != null) {
            List<LaunchBanner> launchBanners = indexData.getLaunchScreen();
            int position = SharedPrefs.getInt(LaunchImagePositionKey, 0);
            if (launchBanners != null && !launchBanners.isEmpty()) {
                // Wraps a position that has gone past the end, for example after the list shrank:
                // stored 5 with 3 banners gives 5 % 3 = 2.
                if (position >= launchBanners.size()) {
                    position = position % launchBanners.size();
                }
                LaunchBanner bean = launchBanners.get(position);
                // The position is advanced and saved before the picture check, so a banner without
                // a picture uses up its turn and yields null. The saved value may equal the size,
                // for example 3 with 3 banners, and the next call wraps it to 0.
                position += 1;
                SharedPrefs.putInt(LaunchImagePositionKey, position);
                if (TextUtils.isEmpty(bean.getPicUrl())) {
                    return null;
                }
                return bean;
            }
        }
        return null;
    }

    /**
     * A null context, or a null or empty list, does nothing; null entries are skipped.
     */
    public void preloadLaunchBanners(Context context, List<LaunchBanner> banners) {
        if (context == null || banners == null || banners.isEmpty() || banners.isEmpty()) {
            return;
        }
        for (LaunchBanner banner : banners) {
            if (banner != null) {
                preloadBanner(banner);
            }
        }
    }

    /**
     * Records per banner id whether its image prefetch succeeded. A banner without a picture URL
     * gets no key written.
     */
    private void preloadBanner(BaseBanner banner) {
        if (banner == null) return;
        if (TextUtils.isEmpty(banner.getPicUrl())) return;
        ImageLoader.prefetch(banner.getPicUrl(), new BaseDataSubscriber<Void>() {

            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                SharedPrefs.putBoolean("launchBannerPreloadDone_" + banner.getId(), true);
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                SharedPrefs.putBoolean("launchBannerPreloadDone_" + banner.getId(), false);
            }
        });
    }

    public String getInviteFriendBgUrl() {
        IndexData indexData = getIndexData();
        return getInviteBgUrl(indexData);
    }

    private String getInviteBgUrl(IndexData indexData) {
        if (indexData != null) {
            return indexData.getInviteFriendBgUrl();
        }
        return null;
    }

    /**
     * A null tag is ignored, so the previous tag stays current.
     */
    public void setTag(Tag tag) {
        if (tag != null) {
            this.tag = tag;
        }
    }

    /**
     * New ids start enabled, and an existing state is kept.
     */
    public void initTagState(String tagId) {
        if (!tagStates.containsKey(tagId)) {
            tagStates.put(tagId, true);
        }
    }

    /**
     * Only ids already registered through initTagState are updated; unknown ids are dropped.
     */
    public void setTagState(String tagId, Boolean state) {
        if (tagStates.containsKey(tagId)) {
            tagStates.put(tagId, state);
        }
    }

    /**
     * With no tag, or a tag whose id is 0, the key "-1" is looked up, so tag 0 and no tag share
     * one state. Any id not in the map counts as enabled.
     */
    public boolean isCurrentTagEnabled() {
        String tagId = "-1";
        if (tag != null) {
            tagId = String.valueOf(tag.tagId);
        }
        if ("0".equals(tagId)) {
            tagId = "-1";
        }
        return tagStates.containsKey(tagId) ? tagStates.get(tagId) : true;
    }

    /**
     * Stores the current time only when no positive timestamp exists, so later calls keep the
     * first value. The field is not set to the new time; it stays 0 until getFirstOpenTime reads
     * preferences again.
     */
    public void recordFirstOpen() {
        firstOpenTime = getFirstOpenTime();
        if (firstOpenTime <= 0) {
            SharedPrefs.putLong("first_open_app", System.currentTimeMillis());
        }
    }

    private long getFirstOpenTime() {
        if (firstOpenTime <= 0) {
            firstOpenTime = SharedPrefs.getLong("first_open_app", 0);
        }
        // A negative stored value is reported as 0.
        return firstOpenTime > 0 ? firstOpenTime : 0;
    }

    public boolean isTklSearchAllowed() {
        // A missing flag allows the search; only a stored true blocks it.
        return !SharedPrefs.getBoolean("key_tkl_search", false);
    }
}
