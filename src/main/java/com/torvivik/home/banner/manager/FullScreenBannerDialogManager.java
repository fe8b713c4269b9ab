/*
 * Registry entry for the full-screen ad, last in DialogManager's chain: reset posts
 * ShowFullScreenBannerEvent, and isEnabled decides from a per-user display record whether the
 * current banner may show. isEnabled reloads that record from SharedPrefs, applies the banner's
 * frequency rule and updates it in memory. saveRecord then persists it, so calling isEnabled again
 * without saving judges from the stored state.
 */
package com.torvivik.home.banner.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torvivik.bean.FullScreenBanner;
import com.torvivik.bean.LoginInfo;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.event.ShowFullScreenBannerEvent;
import com.torvivik.home.banner.DialogManager;
import com.torvivik.home.selection.Selectable;
import com.torvivik.home.selection.SelectableItem;
import com.torvivik.home.dialog.state.DisplayRecord;
import com.torvivik.collect.UserHelper;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.DateUtils2;
import com.torvivik.util.EventBusUtil;

/**
 * 全屏广告弹窗
 */
public class FullScreenBannerDialogManager extends SelectableItem {

    public static final String NAME = "FullScreenBannerManager";
    private static final String SEPARATOR = "_";
    private static final String PREF_KEY_PREFIX = "fullscreen_banner_";
    //仅弹出一次
    private static final int FREQ_ONCE = 1;
    //每天弹出一次
    private static final int FREQ_DAILY = 2;
    //每次弹出
    private static final int FREQ_ALWAYS = 3;

    /**
     * The preference file name is this prefix plus the user id from getUserId, so each account has
     * its own records.
     */
    public static final String PREF_FILE_PREFIX = "fullscreen_banner_pref_";

    private FullScreenBanner banner;

    private DisplayRecord displayRecord;

    public FullScreenBannerDialogManager() {
        super(NAME);
    }

    public FullScreenBannerDialogManager(String name) {
        super(name);
    }

    public static FullScreenBannerDialogManager fromRegistry() {
        Selectable manager = DialogManager.getInstance().getManager(NAME);
        if (null != manager && manager instanceof FullScreenBannerDialogManager) {
            return (FullScreenBannerDialogManager) manager;
        }
        return new FullScreenBannerDialogManager("");
    }

    @Override
    public void reset() {
        EventBusUtil.postEvent(new ShowFullScreenBannerEvent());
    }

    @Override
    public boolean isEnabled() {
        boolean freqEnabled = false;
        if (banner != null) {
            // A finished entry is not offered again, and its record is left untouched.
            if (isDone()) {
                freqEnabled = false;
            } else {
                int id = banner.getId();
                String key = loadRecordJson(id);
                displayRecord = JsonUtils.fromJson(key, DisplayRecord.class);
                if (null == displayRecord) {
                    displayRecord = new DisplayRecord();
                    displayRecord.createdAt = System.currentTimeMillis();
                    // When no record parses for this id, the user's whole file is wiped, so moving
                    // to a new banner id drops the records of earlier banners.
                    clearRecords();
                }
                int freq = banner.getFrequency();
                switch (freq) {
                    // Only-once rule: showable while showCount is 0, then marked shown whatever
                    // the outcome.
                    case FREQ_ONCE:
                        freqEnabled = displayRecord.showCount == 0;
                        displayRecord.showCount = 1;
                        break;
                    // Daily rule: showable on the first check or on a later calendar day, not when
                    // the clock reads earlier than the last showing; e.g. last shown yesterday
                    // 22:00 and now 09:00 gives true. lastShownTime is set to now on every check,
                    // even when the result is false.
                    case FREQ_DAILY:
                        long lastShown = displayRecord.lastShownTime;
                        if (lastShown != 0) {
                            long current = System.currentTimeMillis();
                            if (current > lastShown) {
                                boolean isSameDay = DateUtils2.isSameDay(lastShown, current);
                                freqEnabled = !isSameDay;
                            } else {
                                freqEnabled = false;
                            }
                        } else {
                            freqEnabled = true;
                        }
                        displayRecord.lastShownTime = System.currentTimeMillis();
                        break;
                    case FREQ_ALWAYS:
                        freqEnabled = true;
                        break;
                    // Unknown frequencies stay false.
                    default:
                        break;
                }
                // A pinned entry is suppressed regardless of frequency.
                freqEnabled = !isPinned() && freqEnabled;
            }
        }
        return freqEnabled;
    }

    @Override
    public boolean isVisible() {
        // An id of -1 or an empty picture URL counts as no ad.
        return null != banner && !TextUtils.isEmpty(banner.getPicUrl()) && -1 != banner.getId();
    }

    public void setBanner(FullScreenBanner banner) {
        // Marks the entry hidden even for null, and a null banner keeps the previous one.
        setHidden(true);
        if (null != banner) {
            this.banner = banner;
        }
    }

    public FullScreenBanner getBanner() {
        return banner;
    }

    public String getImageUrl() {
        return banner != null ? banner.getPicUrl() : "";
    }

    public String getStatisticsKey() {
        return banner != null ? banner.getStatistics() : "FullScreenPopup";
    }

    public void handleClick() {
        if (null != banner) {
            banner.dealClick(ActivityTracker.getApplication());
        }
    }

    //每个用户单独的偏好文件名
    private String getUserId() {
        LoginInfo info = UserHelper.getInstance().getLoginInfo();
        // Logged-out users share the "no_user" file.
        return null == info ? "no_user" : String.valueOf(info.getPassId());
    }

    public void saveRecord() {
        int id = banner.getId();
        // Writes the record built by the last isEnabled call; nothing is written if isEnabled
        // never reached the record step. A banner must be set.
        persistRecord(id, displayRecord);
    }

    private void persistRecord(int id, DisplayRecord record) {
        if (null == record) {
            return;
        }
        SharedPrefs.putValue(PREF_FILE_PREFIX + getUserId(), PREF_KEY_PREFIX + id, JSON.toJSONString(record));
    }

    private String loadRecordJson(int id) {
        return SharedPrefs.getString(PREF_FILE_PREFIX + getUserId(), PREF_KEY_PREFIX + id, "");
    }

    private void clearRecords() {
        SharedPrefs.clear(PREF_FILE_PREFIX + getUserId());
    }
}
