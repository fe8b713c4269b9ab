package com.welvalor.sdk;

import android.content.Intent;

/**
 * Chainable front end over the single FeedbackConfig. Every provide method writes straight into
 * that shared instance and returns this, so settings persist for the whole process.
 */
public class FeedbackConfigApplier {

    private FeedbackConfig mFeedbackConfig;

    /**
     * The holder class makes the JVM create the instance once, on first call, without locking.
     */
    public static FeedbackConfigApplier APPLIER(){
        return  FeedbackConfigApplierHolder.INSTANCE;
    }

    private FeedbackConfigApplier() {
        // This is the same object that FeedbackConfig.getInstance() returns, so the methods below
        // reach one config whichever route they use.
        mFeedbackConfig = FeedbackConfig.getInstance();
    }

    private static class FeedbackConfigApplierHolder {
        private static final FeedbackConfigApplier INSTANCE = new FeedbackConfigApplier();
    }

    /**
     * 使用此方法可以对反馈板块的标题文案进行强有力的修改
     *
     * @param type 取1或0，其他值忽略
     * @param text 标题文案
     */
    public FeedbackConfigApplier provideContentInputSectionTitleString(int type, String text){
        // Titles for type 1 and type 0 are stored separately. Any other type is dropped without
        // error.
        FeedbackConfig.getInstance().setContentInputSectionTitle(type, text);
        return this;
    }
    /**
     * 使用此方法可以对上传图片板块的标题文案进行强有力的修改
     *
     * @param type 取1或0，其他值忽略
     * @param text 标题文案
     */
    public FeedbackConfigApplier provideUploadPictureSectionTitleString(int type, String text){
        FeedbackConfig.getInstance().setUploadPictureSectionTitle(type, text);
        return this;
    }

    /**
     * 使用此方法可以对联系方式板块的标题文案进行强有力的修改
     *
     * @param type 取1或0，其他值忽略
     * @param text 标题文案
     */
    public FeedbackConfigApplier provideContactUsSectionTitleString(int type, String text){
        FeedbackConfig.getInstance().setContactUsSectionTitle(type, text);
        return this;
    }

    /**
     * 使用此方法可以修改反馈板块的输入框提示文案
     *
     * @param feedbackContentHint 提示文案
     */
    public FeedbackConfigApplier provideFeedbackContentHint(String feedbackContentHint) {
        FeedbackConfig.getInstance().setFeedbackContentHint(feedbackContentHint);
        return this;
    }

    /**
     * 使用此方法可以修改联系方式板块的输入框提示文案
     *
     * @param contactHint 提示文案
     */
    public FeedbackConfigApplier provideContactHint(String contactHint) {
        FeedbackConfig.getInstance().setContactHint(contactHint);
        return this;
    }

    /**
     * 使用此方法可以对反馈板块输入框的输入字数底线进行修改
     *
     * @param minContentLength 反馈板块输入框的输入字数底线，默认为10
     */
    public FeedbackConfigApplier provideFeedbackContentMinInputLength(int minContentLength) {
        // No range check is made; the value is stored as given.
        mFeedbackConfig.setFeedbackContentMinInputLength(minContentLength);
        return this;
    }

    /**
     * 使用此方法可以对主题进行修改
     *
     * @param darkMode 是否开启便黑模式，默认为false
     * @param theme    一个自定义style，默认是{@link R.style#FeedbackBaseTheme}
     */
    public FeedbackConfigApplier provideFeedbackTheme(int theme, boolean darkMode){
        // theme is a style resource id. darkMode also decides the status bar style in the
        // activities, but only while the translucent status bar is on.
        mFeedbackConfig.setFeedbackTheme(theme, darkMode);
        return this;
    }

    /**
     * 使用此方法可以设置提交成功之后的跳转
     *
     * @param directIntent 提交成功之后的跳转
     */
    public FeedbackConfigApplier provideCommitSuccessDirectIntent(Intent directIntent){
        // The Intent object itself is kept, so later changes the caller makes to it are seen at
        // use time.
        mFeedbackConfig.setCommitSuccessDirectIntent(directIntent);
        return this;
    }

    /**
     * <parm name = "appId" 必填参数！
     * <parm name = "secretKey" 必填参数！
     */
    public FeedbackConfigApplier provideAppKey(String appId, String secretKey) {
        // Both must be non-empty, or FeedbackManager will not open either page and throws only in
        // debug mode.
        mFeedbackConfig.setAppKey(appId, secretKey);
        return this;
    }

    /**
     * 使用此方法完成对透明状态栏的设置
     *
     * @param isTranslucent 默认为true
     */
    public FeedbackConfigApplier setTranslucentStatusBar(boolean isTranslucent){
        // Activities read this in onCreate, so a change only affects activities started
        // afterwards.
        mFeedbackConfig.setTranslucentStatusBar(isTranslucent);
        return this;
    }

    /**
     * <parm name = "passid" 进入问题页面时的必填参数！
     */
    public FeedbackConfigApplier providePassId(String passId) {
        // enterProblemActivity refuses to open while this is empty.
        mFeedbackConfig.setPassId(passId);
        return this;
    }

    /**
     * <parm name = "wechatNumber" 联系方式的微信号字符串（可选）。
     */
    public FeedbackConfigApplier provideContactWechatNumber(String wechatNumber){
        mFeedbackConfig.setContactWechatNumber(wechatNumber);
        return this;
    }

    /**
     * <parm name = "qqNumber" 联系方式的QQ群号字符串（可选）。
     * <parm name = "secretKey"  QQ群APPKEY字符串（可选）。
     */
    public FeedbackConfigApplier provideContactQQNumber(String qqNumber, String secretKey){
        mFeedbackConfig.setContactQQNumber(qqNumber, secretKey);
        return this;
    }

    /**
     * 使用此方法完成对定位信息的设置
     *
     * @param gpsArea   定位信息（可选）
     * @param longitude 所处位置的经度值（可选）
     * @param latitude  所处位置的纬度值（可选）
     */
    public FeedbackConfigApplier provideGpsInformation(String gpsArea, double longitude, double latitude){
        // Coordinates are stored as text, e.g. 120.5 becomes "120.5". There is no way to leave
        // them unset once this is called, and 0.0 is stored as "0.0".
        mFeedbackConfig.setGpsInformation(gpsArea, longitude, latitude);
        return this;
    }

}
