/*
 * Share data whose validity depends on the platform code set through setPlatform.
 */
package com.torvivik.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class GoodsShare implements Serializable {
    private String tkl;
    private String shareUrl;
    public String qrCodeUrl;

    /**
     * Starts at -1, so isValid returns false until setPlatform stores 0 or 1.
     */
    private int mPlatform = -1;

    public String getTkl() {
        return tkl;
    }

    public void setTkl(String tkl) {
        this.tkl = tkl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPlatform(int platform) {
        mPlatform = platform;
    }

    /**
     * Platform 0 needs shareUrl or tkl to be non-empty, and platform 1 needs shareUrl or
     * qrCodeUrl; for example, platform 1 with an empty shareUrl and qrCodeUrl set is valid.
     */
    public boolean isValid() {
        switch (mPlatform) {
            case 0:
                return !(TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(tkl));
            case 1:
                return !(TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(qrCodeUrl));
            default:
                // 未设置或未知的平台视为无效
                return false;
        }
    }
}
