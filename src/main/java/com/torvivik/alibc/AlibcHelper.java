/*
 * Holds an activity to open trade pages from. jump opens rebate links natively and other links
 * automatically, and cancel drops the activity so it is no longer kept.
 */
package com.torvivik.alibc;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.model.OpenType;

/**
 * Opens a Taobao page from an activity through the trade SDK: a rebate (coupon) link in the Taobao app, where
 * the rebate is booked; a plain goods link wherever it opens.
 */
public class AlibcHelper {
    private Activity activity;

    public AlibcHelper(Activity activity) {
        this.activity = activity;
    }

    public void jump(String url, boolean isRebateUrl) {
        AlibcSdkHelper.openTrade(activity, url, isRebateUrl ? OpenType.Native : OpenType.Auto, AlibcSdkHelper.TAOBAO_TYPE, null);
    }

    public void cancel() {
        activity = null;
    }
}
