/*
 * Holds the SDK's settings as one shared instance: the app id and key pair, pass id, theme and
 * dark-mode flag, status-bar style, section titles, hints, contact details, GPS data and the
 * intent used after a successful commit. Callers fill it through the setters before opening any
 * screen, and FeedbackManager and the activities read it back through getInstance(). Each section
 * title has two variants chosen by an int type of 1 or 0. Only setFeedbackContentMinInputLength,
 * setTranslucentStatusBar and the theme have non-null defaults; every other field stays null or
 * false until set.
 */
package com.welvalor.sdk;

import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;

public class FeedbackConfig implements Serializable {

    /**
     * Starting value for theme, so getTheme() returns a usable style even when setFeedbackTheme is
     * never called.
     */
    private static final int DEFAULT_THEME = R.style.FeedbackBaseTheme;

    private int theme = DEFAULT_THEME;
    private String contentInputSectionTitleOne;
    private String contentInputSectionTitleZero;
    private boolean darkMode;
    private String appId;
    private String secretKey;
    private String passId;
    private String contactWechatNumber;
    /**
     * Minimum length for feedback content until setFeedbackContentMinInputLength overrides it.
     */
    private int feedbackContentMinInputLength = 10;
    private String uploadPictureSectionTitleOne;
    private String uploadPictureSectionTitleZero;
    private String contactUsSectionTitleOne;
    private String contactUsSectionTitleZero;
    private String feedbackContentHint;
    private String contactHint;
    /**
     * On by default; both activities check this before applying the translucent status bar and the
     * dark-mode status icons.
     */
    private boolean translucentStatusBar = true;

    /**
     * Stays null unless provideCommitSuccessDirectIntent sets it, so readers must handle the null
     * case.
     */
    private Intent commitSuccessDirectIntent;

    private String qqGroupNumber;
    private String qqSecretKey;

    private String gpsArea;
    private String longitude;
    private String latitude;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and the
     * JVM's class initialization builds it exactly once.
     */
    public static FeedbackConfig getInstance() {
        return FeedbackConfigHolder.INSTANCE;
    }

    private static class FeedbackConfigHolder {
        private static final FeedbackConfig INSTANCE = new FeedbackConfig();
    }

    /**
     * Private so that getInstance() is the only way to reach the settings, and every caller shares
     * one copy.
     */
    private FeedbackConfig() {
    }

    public String getPassId() {
        return passId;
    }

    public int getFeedbackContentMinInputLength() {
        return feedbackContentMinInputLength;
    }

    public void setFeedbackContentMinInputLength(int feedbackContentMinInputLength) {
        this.feedbackContentMinInputLength = feedbackContentMinInputLength;
    }

    /**
     * Only types 1 and 0 store anything; any other type leaves both titles unchanged.
     */
    public void setContentInputSectionTitle(int type, String text){
        if(type == 1){
            contentInputSectionTitleOne = text;
        }else if(type == 0){
            contentInputSectionTitleZero = text;
        }
    }

    /**
     * Any type other than 1 reads the 0 variant: getContentInputSectionTitle(2) returns
     * contentInputSectionTitleZero, while the matching setter would have ignored type 2.
     */
    public String getContentInputSectionTitle(int type){
        return type == 1 ? contentInputSectionTitleOne : contentInputSectionTitleZero;
    }

    public void setUploadPictureSectionTitle(int type, String text){
        if(type == 1){
            uploadPictureSectionTitleOne = text;
        }else if(type == 0){
            uploadPictureSectionTitleZero = text;
        }
    }

    /**
     * Same selection rule as the content title: 1 picks the One field, and every other value picks
     * the Zero field.
     */
    public String getUploadPictureSectionTitle(int type){
        return type == 1 ? uploadPictureSectionTitleOne : uploadPictureSectionTitleZero;
    }

    public void setContactUsSectionTitle(int type, String text){
        if(type == 1){
            contactUsSectionTitleOne = text;
        }else if(type == 0){
            contactUsSectionTitleZero = text;
        }
    }

    public String getContactUsSectionTitle(int type){
        return type == 1 ? contactUsSectionTitleOne : contactUsSectionTitleZero;
    }

    public int getTheme() {
        return theme;
    }

    public void setFeedbackContentHint(String feedbackContentHint) {
        this.feedbackContentHint = feedbackContentHint;
    }

    /**
     * Sets the theme and dark mode together; the activities pass isDarkMode() to
     * setStatusBarDarkMode.
     */
    public void setFeedbackTheme(int theme, boolean darkMode) {
        this.theme = theme;
        this.darkMode = darkMode;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public String getFeedbackContentHint() {
        return feedbackContentHint;
    }

    public void setContactHint(String contactHint) {
        this.contactHint = contactHint;
    }

    public String getContactHint() {
        return contactHint;
    }

    public void setCommitSuccessDirectIntent(Intent directIntent) {
        this.commitSuccessDirectIntent = directIntent;
    }

    public Intent getCommitSuccessDirectIntent() {
        return commitSuccessDirectIntent;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setAppKey(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so the check fails unless both values
     * are non-empty. FeedbackManager refuses to open either screen when this returns false.
     */
    public boolean isAppKeyProvided(){
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey);
    }

    /**
     * The coordinates are stored as text via String.valueOf, so 116.4 reads back as "116.4"; until
     * this is called, the three getters return null.
     */
    public void setGpsInformation(String gpsArea, double longitude, double latitude) {
        this.gpsArea = gpsArea;
        this.longitude = String.valueOf(longitude);
        this.latitude = String.valueOf(latitude);
    }

    public String getGpsArea() {
        return gpsArea;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setTranslucentStatusBar(boolean translucentStatusBar) {
        this.translucentStatusBar = translucentStatusBar;
    }

    public boolean isTranslucentStatusBar() {
        return translucentStatusBar;
    }

    public String getContactWechatNumber() {
        return contactWechatNumber;
    }

    public void setContactWechatNumber(String contactWechatNumber) {
        this.contactWechatNumber = contactWechatNumber;
    }

    public String getQqGroupNumber() {
        return qqGroupNumber;
    }

    /**
     * Sets the group number and its key as a pair; the separate getters return them independently.
     */
    public void setContactQQNumber(String qqGroupNumber, String qqSecretKey) {
        this.qqGroupNumber = qqGroupNumber;
        this.qqSecretKey = qqSecretKey;
    }

    public String getQqSecretKey() {
        return qqSecretKey;
    }

}
