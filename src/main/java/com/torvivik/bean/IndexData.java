/*
 * Home-page payload: background image links, a new-user popup, floating banners, launch-screen
 * banners, a full-screen popup and a user banner. Some fields are public and read directly, while
 * others are private behind plain getters and setters. No field has a default, so each stays null
 * until it is set.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * 首页数据对象
 */

public class IndexData {

    public String homeTopBackground;// 列表首页所有 icon 背景
    private String inviteFriendBgUrl;//邀请好友页面背景图

    public BaseBanner newUserPopup; // 新用户弹窗

    public List<FloatBanner> floatBanner;//浮动广告配置

    private List<LaunchBanner> LaunchScreen;//启动页广告配置
    public FullScreenBanner FullScreenPopup;//全屏弹窗广告配置
    private BaseBanner userBanner;


    public List<LaunchBanner> getLaunchScreen() {
        return LaunchScreen;
    }

    public void setLaunchScreen(List<LaunchBanner> launchScreen) {
        LaunchScreen = launchScreen;
    }

    public BaseBanner getUserBanner() {
        return userBanner;
    }

    public void setUserBanner(BaseBanner userBanner) {
        this.userBanner = userBanner;
    }


    public String getInviteFriendBgUrl() {
        return inviteFriendBgUrl;
    }

    public void setInviteFriendBgUrl(String inviteFriendBgUrl) {
        this.inviteFriendBgUrl = inviteFriendBgUrl;
    }
}
