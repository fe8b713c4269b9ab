/*
 * Collects ARouter route paths and extra keys, sends a RouteBuilder to ARouter, and turns a flat
 * string map of query parameters into the Bundles that destination screens read. navigate looks at
 * the builder's target. A path target, or a labeled target with both a path and a group, becomes
 * an ARouter Postcard. A URI target is handed to AppLauncher and returns without touching ARouter.
 * The Postcard then takes the builder's extras, flags, transition, action and interceptor setting
 * before navigation runs. parseUri turns a URI's query into a map keyed by the same constants the
 * build*Bundle methods read, and each of those methods copies its own keys under the extra names
 * its screen expects.
 */
package com.torvivik.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvivik.config.AppConstants;
import com.torvivik.os.ActivityTracker;
import com.torvivik.router.RouteBuilder;
import com.torvivik.router.target.LabeledTarget;
import com.torvivik.router.target.PathTarget;
import com.torvivik.router.target.UriTarget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterHelper {

    /**
     * Group name that matches the first segment of INVITE_FRIEND_PATH.
     */
    public static final String NLOGIN_GROUP = "nlogin";

    public static final String MAIN_PATH = "/main/activity";

    public static final String HOME_TAB = "home";

    public static final String HOME_FRAGMENT_PATH = "/home/fragment";
    public static final String GOODS_DETAIL_PATH = "/goods/detail";
    public static final String GOODS_LIST_PATH = "/goods/list";
    public static final String WEB_WEBVIEW_PATH = "/web/webview";
    public static final String WEB_BANNER_PATH = "/web/banner";
    public static final String WEB_XINGQIU_PATH = "/web/xingqiu";
    public static final String WEB_ORDER_PATH = "/web/order";
    public static final String SEARCH_PATH = "/search/activity";
    public static final String LOGIN_LOGIN_PATH = "/login/login";
    public static final String LOGIN_REGISTER_PATH = "/login/register";
    public static final String LOGIN_SCAN_PATH = "/login/scan";
    public static final String INVITE_FRIEND_PATH = "/nlogin/invite/friend";
    public static final String LOGIN_BIND_PATH = "/login/bind";
    public static final String USER_FRAGMENT_PATH = "/user/fragment";
    public static final String USER_SETTING_PATH = "/user/setting";
    public static final String HOME_RECOMMEND_FRAGMENT_PATH = "/home/recommend/fragment";
    public static final String TAGS_SECOND_PATH = "/tags/second";

    /**
     * Written only by the task branch of parseUri. buildTypedWebBundle reads
     * AppConstants.IntentExtras.SOURCE_PAGE instead, so that value reaches it only if both
     * constants hold the same string.
     */
    private static final String KEY_SOURCE_PAGE = "GSQSourcePage";

    public static final String KEY_EXTRA = "GSQExtra";
    public static final String KEY_EXTRA_INFO = "GSQExtraInfo";

    public static final String BUNDLE_TYPE_KEY = "type";

    public static final String KEY_PATH = "GSQPath";
    public static final String KEY_PUSH_SCENE = "GSQPushScene";
    public static final String KEY_ACTION = "GSQAction";
    public static final String KEY_MAIN_TAB = "GSQMainTab";
    public static final String KEY_BANNER_ID = "GSQBannerId";
    public static final String KEY_RIGHT_TITLE = "GSQRightTitle";
    public static final String KEY_RIGHT_URL = "GSQRightUrl";
    public static final String KEY_STATISTIC = "GSQStatistic";
    public static final String KEY_URL = "GSQUrl";
    public static final String KEY_BACK = "GSQBack";
    public static final String KEY_NEED_SHARE = "GSQNeedShare";
    public static final String KEY_NEED_LOGIN= "GSQNeedLogin";
    public static final String KEY_TYPE = "GSQType";
    public static final String KEY_TITLE = "GSQTitle";
    public static final String KEY_GOODS_ID = "GSQGoodsId";
    public static final String KEY_GOODS_SOURCE = "GSQGoodsSource";
    public static final String KEY_ORDER_TYPE = "GSQOrderType";
    public static final String KEY_ORDER_TAB_SHOW_WHICH = "GSQOrderTabShowWhich";

    public static final int INT_ONE = 1;
    public static final String VALUE_ONE = "1";

    /**
     * Arrays.asList gives a fixed-size list: set works, but add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> INVITE_FRIEND_PATHS = Arrays.asList(
            INVITE_FRIEND_PATH
    );

    /**
     * Passes a null Context, which is never an Activity, so the requestCode branch of the
     * two-argument overload is never taken from here.
     */
    public static void navigate(RouteBuilder builder) {
        navigate(null, builder);
    }

    /**
     * Does nothing when the builder or its target is null, or when no Postcard can be built. A -1
     * in flags, enterAnim, exitAnim or requestCode means "not set".
     */
    public static void navigate(Context ctx, RouteBuilder builder) {
        if (builder != null) {
            Postcard postcard = null;

            if (builder.target != null) {
                try {
                    // A PathTarget with an empty path leaves postcard null, so nothing is
                    // navigated and no error is reported.
                    if (builder.target instanceof PathTarget) {
                        String path = ((PathTarget) builder.target).getPath();
                        if (!TextUtils.isEmpty(path))
                            postcard = ARouter.getInstance().build(path);
                    } else if (builder.target instanceof UriTarget) {
                        Uri uri = ((UriTarget) builder.target).getUri();
                        // Opens the URI with the tracked Application rather than ctx.
                        if (uri != null)
                            AppLauncher.openExternalUrl(ActivityTracker.getApplication(), uri.toString());
                        // Returns even when uri is null, so extras, flags, animations and callback
                        // are never applied to a URI target.
                        return;
                    } else if (builder.target instanceof LabeledTarget) {
                        String path = ((LabeledTarget) builder.target).getPath();
                        String group = ((LabeledTarget) builder.target).getLabel();
                        // Both path and label must be non-empty. For example, a path of
                        // "/goods/list" with an empty label builds nothing.
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(group))
                            postcard = ARouter.getInstance().build(path, group);
                    }
                } catch (Exception ignore) {

                }
            }

            if (postcard != null) {
                if (builder.extras != null)
                    postcard.with(builder.extras);

                if (-1 != builder.flags)
                    postcard.withFlags(builder.flags);

                // A transition needs both animations. enterAnim set with exitAnim -1 applies no
                // transition at all.
                if ((-1 != builder.enterAnim) && (-1 != builder.exitAnim))
                    postcard.withTransition(builder.enterAnim, builder.exitAnim);

                // builder.path becomes the Postcard's action string. It is not the route path,
                // which comes from the target.
                if (!TextUtils.isEmpty(builder.path))
                    postcard.withAction(builder.path);

                // greenChannel makes ARouter skip its interceptors for this navigation; it is
                // applied when the builder's interceptors are disabled.
                if (!builder.interceptable)
                    postcard.greenChannel();

                // requestCode is honoured only with an Activity context. A requestCode of 100 with
                // an Application context falls to the second call, and the code is dropped.
                if ((-1 != builder.requestCode) && ctx instanceof Activity)
                    postcard.navigation((Activity)ctx, builder.requestCode, builder.callback);
                else
                    postcard.navigation(ctx, builder.callback);
            }
        }
    }

    /**
     * Returns null when the map is null or has no non-empty KEY_URL. Otherwise any other key that
     * is absent is stored as a null string; for example {GSQUrl:"u"} yields webview_url "u" and
     * null for every other entry.
     */
    public static Bundle buildWebViewBundle(Map<String, String> map){
        Bundle extra = null;
        if(map != null){
            try {
                String  url = map.get(KEY_URL);
                if (!TextUtils.isEmpty(url)) {
                    extra = new Bundle();
                    extra.putString("webview_title", map.get(KEY_TITLE));
                    extra.putString("webview_url", url);
                    extra.putString(AppConstants.IntentExtras.BANNER_ID, map.get(KEY_BANNER_ID));
                    extra.putString(AppConstants.IntentExtras.NEED_SHARE, map.get(KEY_NEED_SHARE));
                    extra.putString(AppConstants.IntentExtras.STATICS, map.get(KEY_STATISTIC));
                    extra.putString("extra_info",map.get(KEY_EXTRA_INFO));
                    extra.putString("webview_right_title", map.get(KEY_RIGHT_TITLE));
                    extra.putString("webview_right_link", map.get(KEY_RIGHT_URL));
                }
            } catch (Exception ignore) {

            }
        }
        return extra;
    }

    /**
     * Same URL gate as buildWebViewBundle: a null map, or a map without a non-empty KEY_URL,
     * returns null.
     */
    public static Bundle buildDataBundle(Map<String, String> map){
        if(map != null) {
            Bundle extras = null;
            try {
                String  url = map.get(KEY_URL);
                if (!TextUtils.isEmpty(url)) {
                    extras = new Bundle();
                    extras.putString("data_title", map.get(KEY_TITLE));
                    extras.putString("data_url", url);
                    // data_type is filled from KEY_STATISTIC, not from KEY_TYPE.
                    extras.putString("data_type", map.get(KEY_STATISTIC));
                    extras.putString("extra_info", map.get(KEY_EXTRA_INFO));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return extras;
        }else{
            return null;
        }
    }

    /**
     * Needs a non-empty KEY_GOODS_ID. Without one it returns null, even when the other keys are
     * present.
     */
    public static Bundle buildGoodsDetailBundle(Map<String, String> map){
        if(map != null) {
            Bundle extras = null;
            try {
                String goodsId = map.get(RouterHelper.KEY_GOODS_ID);
                if (!TextUtils.isEmpty(goodsId)) {
                    extras = new Bundle();
                    extras.putString("goodsId", goodsId);
                    // The statistic value is stored under activity_to_detail.
                    extras.putString("activity_to_detail", map.get(RouterHelper.KEY_STATISTIC));
                    extras.putString("extra_info",map.get(RouterHelper.KEY_EXTRA_INFO));
                    extras.putString("key_goods_source", map.get(RouterHelper.KEY_GOODS_SOURCE));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return extras;
        }else{
            return null;
        }
    }

    /**
     * Has no URL gate: any non-null map yields a Bundle, even one with null title and url. It
     * becomes null only if filling it throws.
     */
    public static Bundle buildTypedWebBundle(Map<String, String> map){
        Bundle extras = null;
        if(map != null) {
            try {
                extras = new Bundle();
                extras.putString("webview_title", map.get(KEY_TITLE));
                extras.putString("webview_url", map.get(KEY_URL));
                extras.putString(AppConstants.IntentExtras.SOURCE_PAGE, map.get(AppConstants.IntentExtras.SOURCE_PAGE));
            } catch (Exception e) {
                e.printStackTrace();
                extras = null;
            }
        }
        return extras;
    }

    /*
     * to=task时单独解析title、url和page，其余情况把所有参数解码后放入map
     */
    public static Map<String, String> parseUri(Uri uri){
        // Stays null for a null uri. It is also reset to null when reading the query names fails.
        Map<String, String> map = null;
        if(uri != null) {
            map = new HashMap<>();
            // The task branch reads only title, url and page, ignores every other parameter, and
            // stores the fixed strings "4" and "3" as type and main tab.
            if ("task".equals(uri.getQueryParameter("to"))) {
                String title = uri.getQueryParameter("title");
                String url = uri.getQueryParameter("url");
                String page = uri.getQueryParameter("page");
                map.put(KEY_TYPE, String.valueOf(4));
                map.put(KEY_MAIN_TAB, String.valueOf(3));
                map.put(KEY_TITLE, title);
                map.put(KEY_URL, url);
                map.put(KEY_SOURCE_PAGE, page);
            } else {
                try {
                    // For an opaque URI such as "mailto:x", getQueryParameterNames throws
                    // UnsupportedOperationException, which the catch below turns into a null
                    // result.
                    for (String key : uri.getQueryParameterNames()) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            // 解码
                            try {
                                // getQueryParameter has already decoded the value once, so this
                                // decodes it a second time. For example, "%2541" arrives as "%41"
                                // and is stored as "A".
                                value = Uri.decode(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Empty values are stored as they are. For a repeated key,
                        // getQueryParameter returns the first occurrence, so that value wins.
                        map.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    map = null;
                }
            }
        }
        return  map;
    }

    /**
     * Both KEY_ORDER_TYPE and KEY_ORDER_TAB_SHOW_WHICH must parse as ints. A missing key makes
     * parseInt(null) throw NumberFormatException, and "2" with "abc" also returns null.
     */
    public static Bundle buildOrderBundle(Map<String, String> map){
        Bundle extra = null;
        if(map != null){
            try {
                int orderType = Integer.parseInt(map.get(RouterHelper.KEY_ORDER_TYPE));
                int show = Integer.parseInt(map.get(RouterHelper.KEY_ORDER_TAB_SHOW_WHICH));
                // The Bundle is created only after both values parse, so a half-filled Bundle is
                // never returned.
                extra = new Bundle();
                extra.putInt("order_type", orderType);
                extra.putInt("order_tab_show_which", show);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return extra;
    }
}
