/*
 * Holds one process-wide set of texts, colours, corner settings and permission items for the
 * permission screens, reached through getInstance(). Callers fill it by chaining setters, and each
 * setter stores one field and returns the same instance; getters read the fields back.
 * loadDefaults() overwrites a subset of the fields from resources. PermissionHelper2 reads the
 * item list to build its permission lists, writes the granted flag of those items, and reads the
 * colours and corner settings to draw buttons. Values are stored as given, so later setter calls
 * or loadDefaults() change what every reader sees.
 */
package com.zensanor.permissionlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.zensanor.permissionlibrary.model.PermissionItem;

import java.util.ArrayList;

public class PermissionConfig {

    private String welcomeText;//欢迎使用
    private String appName;//APP名称
    private String introduceText;//权限介绍
    /**
     * Stored by setItemStrokeColor(), not by a setter named after the field. loadDefaults() fills
     * it with the same blue it uses for the button colours.
     */
    private int primaryColor;//APP主色调
    private String extraText;//底部链接文本

    private int strokeColor;// 描边色
    private int backgroundColor;
    /**
     * PermissionHelper2.createButtonBackground passes this through ViewUtils.dp2px and swaps in
     * 2dp if the converted value is negative.
     */
    private float cornerRadius;
    /**
     * When true, createButtonBackground ignores cornerRadius and uses a fixed 22.5dp radius.
     */
    private boolean roundedCorners;// 是否全部圆角

    private String dialogTitle;//弹窗权限介绍

    private String tipsText;//权限提示事项
    private Drawable topBackground;//弹窗头部背景图
    private boolean showImage;//弹窗是否显示头部图
    private String holderName;//隐私协议名称

    private String settingsText;
    /**
     * When false, PermissionHelper2.startPermissionFlow reports every permission as granted on
     * devices below API 23 instead of requesting them, once the first-run screen has been shown.
     */
    private boolean allowRequestBelowM;//允许<Android M的设备请求权限

    /**
     * Stored by reference. PermissionHelper2 flattens the items into its permission lists and
     * updates each item's granted flag in place.
     */
    private ArrayList<PermissionItem> permissionItems;//权限列表

    /**
     * Created lazily on the first getInstance() call and never replaced, so the configuration
     * lasts for the process.
     */
    private static PermissionConfig instance;// 单例

    /**
     * Double-checked: the unlocked null test avoids taking the class lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static PermissionConfig getInstance() {
        if (instance == null) {
            synchronized (PermissionConfig.class) {
                if (instance == null) {
                    instance = new PermissionConfig();
                }
            }
        }

        return instance;
    }

    private PermissionConfig() {
    }

    public PermissionConfig setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
        return this;
    }

    public PermissionConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public PermissionConfig setDescribe(String introduceText) {
        this.introduceText = introduceText;
        return this;
    }

    public PermissionConfig setItemStrokeColor(@ColorInt int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public PermissionConfig setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public PermissionConfig setButtonStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public PermissionConfig setButtonSolidColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Despite its name, this sets the corner radius, which createButtonBackground treats as dp.
     */
    public PermissionConfig setSize(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public PermissionConfig setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
        return this;
    }

    public PermissionConfig setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public PermissionConfig setTipsText(String tipsText) {
        this.tipsText = tipsText;
        return this;
    }

    public PermissionConfig setTopImage(Drawable topBackground) {
        this.topBackground = topBackground;
        return this;
    }

    public PermissionConfig setShowImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public PermissionConfig setPrivacyText(String holderName) {
        this.holderName = holderName;
        return this;
    }

    public PermissionConfig setSettingsText(String settingsText) {
        this.settingsText = settingsText;
        return this;
    }

    public PermissionConfig setAllowRequestBelowM(boolean allowRequestBelowM) {
        this.allowRequestBelowM = allowRequestBelowM;
        return this;
    }

    /**
     * The list is kept as given, so items added or changed in it afterwards are seen by the next
     * PermissionHelper2.loadPermissionList().
     */
    public PermissionConfig setPermissionItems(ArrayList<PermissionItem> permissionItems) {
        this.permissionItems = permissionItems;
        return this;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public String getAppName() {
        return appName;
    }

    public String getIntroduceText() {
        return introduceText;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public String getExtraText() {
        return extraText;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public boolean isRoundedCorners() {
        return roundedCorners;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getTipsText() {
        return tipsText;
    }

    public Drawable getTopBackground() {
        return topBackground;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getSettingsText() {
        return settingsText;
    }

    public boolean isAllowRequestBelowM() {
        return allowRequestBelowM;
    }

    public ArrayList<PermissionItem> getPermissionItems() {
        return permissionItems;
    }

    /**
     * Does nothing for a null context. roundedCorners, showImage, holderName, settingsText,
     * allowRequestBelowM and permissionItems are left as they were. Every other field is replaced,
     * so setters for those fields must be called after this to take effect.
     */
    public void loadDefaults(Context pmsContext) {
        if (pmsContext == null) return;

        Resources res = pmsContext.getResources();
        // appName and the dialog title both use the process name held by PermissionManager, not a
        // resource string.
        String pkgName = PermissionManager.processName;

        welcomeText = res.getString(R.string.pms_welcome);
        appName = pkgName;
        introduceText = res.getString(R.string.pms_permission_introduce);
        primaryColor = res.getColor(R.color.pms_color_blue);
        extraText = "";

        strokeColor = res.getColor(R.color.pms_color_blue);
        backgroundColor = res.getColor(R.color.pms_color_blue);
        cornerRadius = res.getDimension(R.dimen.pms_common_2dp);
        // The process name is passed as the format argument of pms_dialog_title.
        dialogTitle = res.getString(R.string.pms_dialog_title, pkgName);

        tipsText = "";
        topBackground = res.getDrawable(R.drawable.pms_dialog_top_bg);
    }
}
