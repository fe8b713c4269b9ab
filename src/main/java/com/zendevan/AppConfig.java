/*
 * Holds the user-centre screens' settings in a lazily created singleton whose getters all return
 * fixed values: ARGB colours, feature switches, the third-party login type and null callbacks. The
 * screens call getInstance() and read each setting when they need it, so changing a getter's
 * return value changes every screen that reads it. getAppContext finds the process's Application
 * by reflection the first time it is called and caches it. NetworkChecker and clearUserInfo both
 * get their Context through it.
 */
package com.zendevan;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendevan.library1.util.DataUtil;

/**
 * The user-centre screens' look and switches, and the host's callbacks (none by default). Each
 * getter gives the setting the screens read; null drawables keep the layout's own.
 */
public class AppConfig {
    /**
     * Created on the first getInstance call. That method is synchronized, so two threads cannot
     * create two instances.
     */
    private static AppConfig instance;

    /**
     * Stays null until getAppContext has succeeded once, and is kept from then on.
     */
    private Context appContext;

    /** Hears a login's outcome: success, and the login cookie or null. */
    public interface LoginCallback {
        void onLoginResult(boolean success, String cookie, String msg);
    }

    /** Hears a registration's outcome: success, and the login cookie or null. */
    public interface ResultListener {
        void onResult(boolean success, String cookie, String msg);
    }

    /** Hears whether a password change went through. */
    public interface Callback {
        void onResult(boolean success);
    }

    public interface ExitCallback {
        void onExit();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** The process's Application, through ActivityThread (the host hands the screens no Context). */
    public Context getAppContext() {
        if (appContext == null) {
            try {
                // ActivityThread is not public API, so its static method is found by name and
                // invoked with a null receiver. Any reflection failure becomes an
                // IllegalStateException. If the call returns null, appContext stays null and the
                // next call tries again.
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return appContext;
    }

    /** Forgets the remembered login accounts. */
    public void clearUserInfo() {
        // Removes only the two stored account keys. The login cookie stored under "Cookie" through
        // PreferenceStore is left in place.
        DataUtil.remove(getAppContext(), "usercenter_phone");
        DataUtil.remove(getAppContext(), "usercenter_name");
    }

    /**
     * Colours are ARGB ints with alpha in the top byte. All of them are opaque (0xFF) except the
     * avatar root background, whose alpha is 0x80.
     */
    public int getStatusBarColor() {
        return 0xFFFF5A3C;
    }

    public int getTitleBarColor() {
        return 0xFFFF5A3C;
    }

    public int getTitleTextColor() {
        return 0xFFFFFFFF;
    }

    public int getTitleTextPressedColor() {
        return 0xFFFFD0C6;
    }

    public Drawable getBackDrawable() {
        return null;
    }

    public Drawable getBackPressedDrawable() {
        return null;
    }

    public int getBackgroundColor() {
        return 0xFFF5F5F5;
    }

    public int getContentBackgroundColor() {
        return 0xFFF5F5F5;
    }

    public int getPageBackgroundColor() {
        return 0xFFF5F5F5;
    }

    public int getMainColor() {
        return 0xFFF5F5F5;
    }

    public int getButtonColor() {
        return 0xFFFF5A3C;
    }

    public int getButtonNormalColor() {
        return 0xFFFF5A3C;
    }

    public int getButtonPressedColor() {
        return 0xFFC9432B;
    }

    public int getButtonStartColor() {
        return 0xFFFF5A3C;
    }

    public int getButtonEndColor() {
        return 0xFFC9432B;
    }

    public int getLinkTextColor() {
        return 0xFF2F6FD6;
    }

    public int getLinkTextPressedColor() {
        return 0xFF1B4A94;
    }

    public int getLinkPressedTextColor() {
        return 0xFF1B4A94;
    }

    public int getTextNormalColor() {
        return 0xFF333333;
    }

    public int getTextPressedColor() {
        return 0xFF999999;
    }

    public int getAvatarItemTextColor() {
        return 0xFF333333;
    }

    public int getAvatarItemNormalColor() {
        return 0xFFFFFFFF;
    }

    public int getAvatarItemPressedColor() {
        return 0xFFE0E0E0;
    }

    public int getAvatarRootBackgroundColor() {
        return 0x80000000;
    }

    public boolean isRegisterVisible() {
        return true;
    }

    public boolean isRegisterEnabled() {
        return true;
    }

    public boolean isMsgLoginVisible() {
        return true;
    }

    public boolean isForgetPasswordVisible() {
        return true;
    }

    public boolean isForgetPasswordEnabled() {
        return true;
    }

    public boolean isOtherLoginVisible() {
        return true;
    }

    public boolean isThirdLoginEnabled() {
        return true;
    }

    public boolean isShowCancelButton() {
        return true;
    }

    public boolean isDoubleBackExit() {
        return false;
    }

    public boolean isRemember() {
        return false;
    }

    /** Whether the loading dialog of a request may be cancelled. */
    public boolean getLoadingStyle() {
        return false;
    }

    /** The third-party login RequestHub runs (QQ). */
    public int getThirdLoginType() {
        return RequestHub.TYPE_QQ;
    }

    /**
     * All five callback getters return null. Code that reads them must check for null before
     * calling, and a host that wants results has to change these getters.
     */
    public LoginCallback getLoginCallback() {
        return null;
    }

    public LoginCallback getThirdLoginCallback() {
        return null;
    }

    public ResultListener getResultListener() {
        return null;
    }

    public Callback getCallback() {
        return null;
    }

    public ExitCallback getExitCallback() {
        return null;
    }
}
