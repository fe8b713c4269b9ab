/*
 * Lazily created singleton that holds the temporary-proxy notice state: a picture URL, a jump URL
 * and an in-memory active flag. canShowTempProxy lets the notice show only when no other dialog or
 * search manager is pending, waiting or showing, and when TempAgentDialogManager cannot show.
 * shouldShowNotice checks a per-user dismissal flag in SharedPrefs, stored with a timestamp so
 * that a dismissal counts only for the same calendar day. The picture URL is also written to
 * SharedPrefs, so getPicUrl can refill an empty field from there.
 */
package com.torvivik.user.dialog;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.SharedPrefs;
import com.torvivik.home.banner.DialogManager;
import com.torvivik.search.callback.SmartSearchManager;

public class TempProxyManager {
    private static final int DISABLED = 0;
    private static final int ENABLED = 1;
    
    /**
     * volatile is needed for the double-checked locking below, so that other threads never see a
     * partly constructed instance.
     */
    private static volatile TempProxyManager instance;
    private String picUrl;
    private String jumpUrl;
    private boolean proxyActive = false;

    private TempProxyManager() {
    }

    public static TempProxyManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (TempProxyManager.class) {
                if (instance == null) {
                    instance = new TempProxyManager();
                }
            }
        }
        return instance;
    }

    public boolean canShowTempProxy() {
        if (DialogManager.getInstance().isPending()) {
            return false;
        }
        if (SmartSearchManager.getInstance().isWaiting()) {
            return false;
        }
        if (SmartSearchManager.getInstance().isShowing()) {
            return false;
        }
        // If the temp-agent dialog is able to show, it takes priority, so this notice is held
        // back.
        if (TempAgentDialogManager.getInstance().canShow()) {
            return false;
        }
        if (TempAgentDialogManager.getInstance().isShowing()) {
            return false;
        }
        return true;
    }

    public boolean shouldShowNotice() {
        return !isDismissedToday();
    }

    public void setPicUrl(String url) {
        // The field is set even when url is empty, but savePicUrl then leaves the stored value as
        // it was; getPicUrl will bring that older value back.
        picUrl = url;
        savePicUrl(url);
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        if (TextUtils.isEmpty(picUrl)) {
            // Falls back to the persisted URL. If that is empty too, the field stays empty and the
            // load is tried again on the next call.
            picUrl = loadPicUrl();
        }
        return picUrl;
    }

    /**
     * The preference key contains only the user key; the time of the dismissal, kept beside it,
     * limits the flag to that day.
     */
    public void dismissToday() {
        SharedPrefs.putInt("temp_proxy_" + userKey(), ENABLED);
        SharedPrefs.putLong("temp_proxy_time_" + userKey(), System.currentTimeMillis());
    }

    private boolean isDismissedToday() {
        // Both parts must hold. A missing timestamp defaults to 0, which is never today, so the
        // notice shows again. A flag set yesterday also lapses without being cleared.
        return SharedPrefs.getInt("temp_proxy_" + userKey(), DISABLED) == ENABLED
                && DateUtils.isToday(SharedPrefs.getLong("temp_proxy_time_" + userKey(), 0));
    }

    public void setProxyActive(boolean active) {
        // Kept only in memory and never persisted, unlike the dismissal flag.
        proxyActive = active;
    }

    public boolean isProxyActive() {
        return proxyActive;
    }

    private String userKey() {
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        // All logged-out sessions share the "no_user" key, so one dismissal while logged out
        // covers them all.
        return loginInfo == null ? "no_user" : String.valueOf(loginInfo.getPassId());
    }

    private void savePicUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            SharedPrefs.putString("temp_proxy_pic_url", url);
        }
    }

    private String loadPicUrl() {
        return SharedPrefs.getString("temp_proxy_pic_url", "");
    }
}
