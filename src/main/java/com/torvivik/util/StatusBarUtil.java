/*
 * Adjusts an Activity's status bar and navigation bar across API levels: color, translucency,
 * full-screen layout, icon darkness and bar heights. Most methods branch on Build.VERSION.SDK_INT.
 * From API 21 they use system UI flags and setStatusBarColor; on API 19 and 20 they use
 * translucent-status flags or a tint manager; below 19 they do little or nothing. Icon darkness
 * depends on Build.BRAND and is applied by reflection on hidden window fields or methods; when
 * these are absent, the method returns false or leaves the window as it was. For some brands on
 * API 19 to 22, a colored View carrying STATUS_BAR_VIEW_ID is added to the decor view and reused
 * on later calls to back the bar color.
 */
package com.torvivik.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.torvivik.R;
import com.zendevan.StatusBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏的一些工具方法
 */

public class StatusBarUtil {

    /**
     * Used to find an earlier backing view in the decor view, so repeated color changes reuse one
     * view instead of stacking new ones.
     */
    static final int STATUS_BAR_VIEW_ID = R.id.immersion_status_bar_view;

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //21
            // The layout flags below draw content behind the status bar. fitsSystemWindows on the
            // first content child pads it back below the bar.
            View mChildView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //19
            // On API 19 and 20 the bar is first made translucent, with isDark false, and the tint
            // manager then paints the color under it.
            setTranslucentStatusBar(activity, false);
            StatusBarTintManager helper = new StatusBarTintManager(activity);
            helper.setTintEnabled(true);
            helper.setTintColor(color);
        }
    }

    /**
     * 全屏样式
     * @param window
     */
    public static void makeWindowFullScreen(Window window){
        if (window == null){
            return;
        }

        // From API 21 the layout extends under the system bars. The block below makes both bars
        // transparent, so content shows through them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  //21
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ //19
            // Window.requestFeature must run before content is set, or the platform throws. On API
            // 19 and 20 this method must therefore be called before setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setWindowTranslucentFlag(window, true);
        }
    }

    /**
     * Makes the status bar transparent and then applies brand dark mode, passing the same flag to
     * both. Does nothing below API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatusBar(Activity activity, boolean on) {
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setStatusBarTransparent(activity, on);
        //设置状态栏深色浅色模式
        setStatusBarDarkMode(activity, on);
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag.
     * setAttributes is what makes the change take effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setWindowTranslucentFlag(Window window, boolean on){
        if (window == null){
            return;
        }

        WindowManager.LayoutParams attr = window.getAttributes();
        if (on){
            attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }else {
            attr.flags &= (~ WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        window.setAttributes(attr);
    }

    /**
     * Replaces the top padding with the status bar height; the old top padding is not kept.
     * rootView's context must be an Activity, and the view must already have layout params.
     */
    public static void addStatusBarPadding(View rootView) {
        if (rootView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(), rootView.getPaddingBottom());
            return;
        }

        // Below API 19 the top padding is zeroed instead. From 19 it becomes the measured bar
        // height, for example 72 px.
        int stautsBarHeight = getStatusBarHeight((Activity) rootView.getContext());
        rootView.setPadding(rootView.getPaddingLeft(), stautsBarHeight, rootView.getPaddingRight(), rootView.getPaddingBottom());
        // 增加高度
        if ((rootView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT)
                && (rootView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT)) {
            // Only a fixed height grows. With a bar of 72 px, a height of 144 becomes 216, and
            // each further call adds another 72.
            rootView.getLayoutParams().height += stautsBarHeight;
        }
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity){
        // Reads the top of the visible window frame. This is 0 before layout or when the window
        // draws under the bar, and the reflection fallback then reads the framework dimension.
        // Returns 0 if both fail or activity is null.
        int statusbarHeight = 0;
        if(activity != null){
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            statusbarHeight = frame.top;
            if(statusbarHeight == 0){
                try {
                    // 使用com.android.internal.R.dimen.status_bar_height
                    Class<?> clz  = Class.forName("com.android.internal.R$dimen");
                    // The field value is a resource id. getDimensionPixelSize turns it into pixels
                    // for the current screen density.
                    Object o = clz.newInstance();
                    int height = Integer.parseInt(clz.getField("status_bar_height").get(o).toString());
                    statusbarHeight = activity.getResources().getDimensionPixelSize(height);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return statusbarHeight;
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean, then lets the qemu.hw.mainkeys
     * system property override it. A null context returns false.
     */
    public static boolean hasNavigationBar(Context ctx){
        if(ctx != null){
            boolean isShowNavBar = false;
            Resources resources = ctx.getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                isShowNavBar = resources.getBoolean(id);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                //系统底部导航栏是否显示是从系统属性中获取qemu.hw.mainkeys的值为1或0（1代表navBar隐藏，0代表显示）
                String navBarOverride = (String) systemPropertiesClass.getMethod("get", String.class).invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                // Any other property value, including an empty one, keeps the result from the
                // resource.
                if ("1".equals(navBarOverride)) {

                    isShowNavBar = false;
                } else if ("0".equals(navBarOverride)) {
                    isShowNavBar = true;
                }
            } catch (Exception e) {
            }
            return isShowNavBar;
        }

        return false;
    }

    /**
     * Reports the framework navigation_bar_height dimension even when no bar is shown, so callers
     * pair it with hasNavigationBar. Returns 0 if the resource is missing.
     */
    public static int getNavigationBarHeight(Context ctx){
        if(ctx != null){
            Resources resources = ctx.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }

    /**
     * 重置DecorView的y坐标
     * @param window
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void resetDecorViewY(Window window){
        if(window != null){
            View decor = window.getDecorView();
            if(decor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Moves the decor view back to y = 0 only when it has been shifted.
                if(decor.getY() != 0.0f){
                    decor.setY(0.0f);
                }
            }
        }
    }

    /**
     * 设置状态栏背景色
     * @param activity
     * @param color
     */
    private static void setStatusBarViewColor(Activity activity, int color) {
        // Any exception is printed and swallowed, so a failure leaves the bar color as it was.
        try {
            if (activity != null) {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                View statusBarView = decorView.findViewById(STATUS_BAR_VIEW_ID);
                if (statusBarView == null){
                    statusBarView = createStatusBarView(activity);
                    decorView.addView(statusBarView);
                }
                statusBarView.setBackgroundColor(color);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 创建状态栏背景View
     * @param activity
     */
    private static View createStatusBarView(Activity activity){
        View statusView = new View(activity);
        // The height is measured once, when the view is created. A reused view keeps that height
        // on later calls.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        layoutparams.gravity = Gravity.TOP;

        statusView.setLayoutParams(layoutparams);
        statusView.setId(STATUS_BAR_VIEW_ID);
        return  statusView;
    }

    /**
     * 设置StatusBar的文字颜色是否是黑色
     * @param window
     * @param isDark 字体是否为暗色
     * @return 是否成功设置StatusBar
     */
    public static boolean setMeizuDarkStatusBarIcon(Window window, boolean isDark) {
        // Skips the one model string excluded here. It returns true only when both hidden
        // LayoutParams fields exist. The static field supplies the bit, which is set or cleared in
        // the window's per-instance flag word.
        if(window != null && !"m040".equalsIgnoreCase(Build.MODEL)) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 修改MIUI的状态栏字体颜色
     * @param window
     * @param isDark 字体是否为深色
     */
    public static boolean setMiuiDarkStatusBarIcon(Window window, boolean isDark) {
        // Calls the hidden setExtraFlags(value, mask). Dark passes the flag as both value and
        // mask, light passes 0 with the flag as mask, clearing only that bit. Returns true only if
        // the reflection succeeds.
        if(window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 状态栏深色浅色模式
     * @param activity
     * @param isDark 状态栏的背景图是否设为深色模式（即状态栏文字颜色为白色）
     */
    public static void setStatusBarDarkMode(Activity activity, boolean isDark){
        // The brand compared first only gets the translucent flag, whatever isDark is. The second
        // uses reflected icon darkness. The last two brands clear translucency, then on API 21 or
        // 22 paint the backing view, transparent when dark, or on API 19 and 20 add translucency
        // back.
        Window window = activity.getWindow();
        if(window != null) {
            String brandName = Build.BRAND;

            if ("meizu".equalsIgnoreCase(brandName)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if ("xiaomi".equalsIgnoreCase(brandName)) {
                setMiuiDarkStatusBarIcon(window, isDark);
            } else if ("oppo".equalsIgnoreCase(brandName) || "vivo".equalsIgnoreCase(brandName)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // LOLLIPOP_MR1 is API 22, so this branch covers API 21 and 22 only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    setStatusBarViewColor(activity, ContextCompat.getColor(activity, isDark ? R.color.transparent : R.color.lollipop_status_bar_background));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

            }
        }
    }

    /**
     * 给系统打深色模式tag
     * 魅族、小米状态栏文字改为深色
     * oppo、vivo状态栏背景设置lollipop_status_bar_background色（仅限19~22版本）
     */
    public static void setStatusBarDarkIcon(Activity activity){
        // Always requests dark icons. For the last two brands, it paints the backing view only on
        // API 19 through 22.
        if(activity != null) {
            String brandName = Build.BRAND;
            if ("meizu".equalsIgnoreCase(brandName)) {
                setMeizuDarkStatusBarIcon(activity.getWindow(), true);
            } else if ("xiaomi".equalsIgnoreCase(brandName)) {
                setMiuiDarkStatusBarIcon(activity.getWindow(), true);
            } else if ("oppo".equalsIgnoreCase(brandName) || "vivo".equalsIgnoreCase(brandName)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                    setStatusBarViewColor(activity, ContextCompat.getColor(activity, R.color.lollipop_status_bar_background));
                }
            }
        }
    }

    /**
     * 设置状态栏透明
     * @param activity
     * @param on  true ：暗色模式；false:亮色模式
     */
    public static void setStatusBarTransparent(Activity activity, boolean on){
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        // On API 19 the translucent flag is only added, never removed, and on has no effect. API
        // 20 matches neither branch, so nothing changes there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            if ((localLayoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(localLayoutParams);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //21
            // setSystemUiVisibility replaces all earlier visibility flags. With on false on API
            // 23, the result is LAYOUT_STABLE, LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR, which gives
            // dark icons.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
