/*
 * Declares the callbacks a banner display receives, with one showBanner overload per banner bean
 * type so the argument's static type picks the overload, plus hooks for a delay, an empty state
 * and a title.
 */
package com.torvivik.home.callback;

import com.torvivik.bean.ActBanner;
import com.torvivik.bean.BaseBanner;
import com.torvivik.bean.DisplayWindowBean;
import com.torvivik.bean.FocusBanner;
import com.torvivik.bean.IndexData;
import com.torvivik.bean.NewSpecialBanner;
import com.torvivik.bean.TopBanner;

public interface BannerView {
    void showBanner(BaseBanner banner);
    void showBanner(ActBanner banner);
    void showBanner(DisplayWindowBean dataService);
    void showBanner(FocusBanner banner);
    void showBanner(TopBanner banner);
    void showBanner(NewSpecialBanner banner);
    void showBanner(IndexData data);

    void scheduleDelay();

    void showNoBanner();
    void showTitle(String shortTitle);
}
