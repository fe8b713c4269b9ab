/*
 * Turns a push payload's extra map, from either the Umeng or the Xiaomi SDK, into one navigation
 * that by default opens the main activity. routeMessage reads GSQType to pick a path and build a
 * Bundle through RouterHelper or buildBundle, then GSQBack decides whether that path becomes the
 * target itself, with extras attached flat, or is passed to the main activity as a string with the
 * Bundle nested under "bundle". GSQPushScene fires a statistic, and GSQNeedLogin or an invite path
 * marks the route as needing login.
 */
package com.torvivik.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvivik.config.AppConstants;
import com.torvivik.router.RouteBuilder;
import com.torvivik.router.RouteTable;
import com.torvivik.router.target.PathTarget;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.RouterHelper;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

/**
 * 推送路由
 */

public abstract class PushRouter {

    /**
     * GSQType values routeMessage switches on, alongside TYPE_EXTRA, TYPE_CLASS, TYPE_BROADCAST
     * and TYPE_NONE_MARKER.
     */
    public static final int TYPE_URL = 1;

    public static final int TYPE_TAB = 4;

    //半角的点
    private static final String DOT_REGEX = "\\.";

    //类型前缀
    private static final String STRING_PREFIX = "S";
    private static final String CHAR_PREFIX = "c";
    private static final String SHORT_PREFIX = "s";

    //数值
    private static final String INT_PREFIX = "i";
    private static final String BYTE_PREFIX = "b";
    private static final String TYPE_PAGE = "l";

    private static final String DOUBLE_PREFIX = "d";
    private static final String FLOAT_PREFIX = "f";

    private static final String BOOLEAN_PREFIX = "B";
    private static final String TRUE_FLAG = "1";

    /**
     * TYPE_ACTIVITY doubles as the default main jump type; TYPE_BROADCAST is both GSQType 3 and
     * the GSQMainTab value that adds a web Bundle.
     */
    private static final int TYPE_ACTIVITY = 1;
    private static final int TYPE_SERVICE = 2;
    private static final int TYPE_BROADCAST = 3;
    private static final int TYPE_DEFAULT = 0;

    public static final int TYPE_EXTRA = 5;
    private static final int TYPE_NONE_MARKER = -1;
    static final int TYPE_CLASS = 2;


    public static void routeUMessage(UMessage uMessage) {
        if(null != uMessage && null != uMessage.extra) {
            Map<String, String> extraMap = uMessage.extra;
            routeMessage(extraMap);
        }
    }

    public static void routeMiPushMessage(MiPushMessage miPushMessage) {
        if(null != miPushMessage && null != miPushMessage.getExtra()) {
            routeMessage(miPushMessage.getExtra());
        }
    }

    /**
     * 根据推送附加字段跳转
     * GSQType: 推送类型，-1 时使用 GSQPath 及 GSQExtra 参数，4 时使用 GSQMainTab
     * GSQBack: 为 "1" 时直接跳转到目标路径
     * GSQPushScene: 统计事件
     * GSQNeedLogin: 为 "1" 时需要登录
     */
    public static void routeMessage(Map<String, String> map) {
        Bundle bundle = null;

        String message = null;
        int type = TYPE_DEFAULT;
        try {
            // A missing or non-numeric GSQType throws in parseInt, so type stays 0 and message
            // becomes empty; a null map keeps type 0 but still asks RouteTable for its path.
            type = null != map ? Integer.parseInt(map.get("GSQType")) : TYPE_DEFAULT;
            if(TYPE_NONE_MARKER == type) {
                message = map.get("GSQPath");
            } else {
                message = RouteTable.getMainPath(type);
            }
        } catch (Exception ee) {
            message = "";
        }

        // Default route: main activity with jump type 1 in a new task; later steps may retarget it
        // or overwrite the jump type.
        RouteBuilder routeBuilder = RouteBuilder.onTrim().withTarget(new PathTarget("/main/activity"))
                .withInt(AppConstants.IntentExtras.MAIN_JUMP_TYPE, TYPE_ACTIVITY).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Codes 1, 2, 3 and 5 delegate to RouterHelper builders, -1 parses GSQExtra keys and 4
            // selects a main tab; 0 or any other value leaves the Bundle null.
            switch (type) {
                case TYPE_URL:
                    bundle = RouterHelper.buildWebViewBundle(map);
                    break;
                case TYPE_CLASS:
                    bundle = RouterHelper.buildDataBundle(map);
                    break;
                case TYPE_EXTRA:
                    bundle = RouterHelper.buildOrderBundle(map);
                    break;
                case TYPE_NONE_MARKER:
                    bundle = buildBundle(map);
                    break;
                case TYPE_BROADCAST:
                    bundle = RouterHelper.buildGoodsDetailBundle(map);
                    break;
                case TYPE_TAB:
                    // Tab routing clears the path, so the GSQBack, path-string and login steps
                    // below all skip.
                    message = "";
                    String mainTab = "";
                    int mType = TYPE_ACTIVITY;
                    if (null != map) {
                        mainTab = map.get("GSQMainTab");
                    }
                    if (!TextUtils.isEmpty(mainTab)) {
                        try {
                            // A non-numeric GSQMainTab is printed and the jump type stays 1; only
                            // a tab value of 3 adds a web Bundle.
                            mType = Integer.parseInt(mainTab);
                            routeBuilder.withInt(AppConstants.IntentExtras.MAIN_JUMP_TYPE, mType);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        if(TYPE_BROADCAST == mType) {
                            bundle = RouterHelper.buildTypedWebBundle(map);
                        }
                    }
                    break;
            }
        } catch (Exception ee) {
            // 参数构建失败时不携带参数跳转
        }

        boolean globalDeep = false;
        if(null != map) {
            String flag = map.get("GSQBack");
            // Direct routing needs a non-empty path and GSQBack exactly "1"; e.g. GSQType -1,
            // GSQPath "/x", GSQBack "1" makes "/x" the target.
            globalDeep = isBackEnabled(message, flag);
            if(globalDeep) {
                routeBuilder.withTarget(new PathTarget(message));
            }
        }

        if(null != map) {
            String pushScenceMessage = map.get("GSQPushScene");
            if(!TextUtils.isEmpty(pushScenceMessage)) {
                WlbStatisticHelper.onEvent(pushScenceMessage);
            }
        }
        // An empty Bundle is not attached at all.
        if( null != bundle && !bundle.isEmpty()) {
            if(globalDeep) {
                routeBuilder.withExtras(bundle);
            } else {
                routeBuilder.withBundle("bundle", bundle);
            }
        }

        if(!TextUtils.isEmpty(message)) {
            if(!globalDeep) {
                routeBuilder.withString("path", message).withString(AppConstants.IntentExtras.TARGET_PAGE, "other");
            }
            if("1".equals(map.get("GSQNeedLogin")) || RouterHelper.INVITE_FRIEND_PATHS.contains(message)) {
                routeBuilder.withString("GSQNeedLogin", "1");
                if(globalDeep) {
                    // Routing straight to the path keeps the interceptors on, so the login
                    // interceptor holds it until login.
                    routeBuilder.enableInterceptors();
                }
            }
        }
        RouterHelper.navigate(routeBuilder);
    }

    private static boolean isBackEnabled(String extraPath,String backExtra)
    {
        if(TextUtils.isEmpty(extraPath) || TextUtils.isEmpty(backExtra) || !TRUE_FLAG.equals(backExtra))
        {
            return false;
        }
        return true;
    }


    /**
     * Collects every entry whose key contains GSQExtra, read as prefix.name with the prefix
     * choosing the type: e.g. "i.GSQExtraId" = "7" gives putInt("GSQExtraId", 7) and
     * "S.GSQExtraTitle" = "hi" gives putString. Key segments past the second are ignored and
     * unknown prefixes are skipped.
     */
    private static Bundle buildBundle(Map<String, String> map)
    {
        Bundle bundle = new Bundle();
        // One bad entry, such as a key with no dot, an unparsable number or an empty char value,
        // throws and ends the loop, returning only the entries put before it.
        try {
            for(Map.Entry<String, String> entry: map.entrySet()) {
                if(String.valueOf(entry.getKey()).contains("GSQExtra")) {
                    String[] split = String.valueOf(entry.getKey()).split(DOT_REGEX);
                    String prefix = split[0];
                    String key = split[1];
                    String value = String.valueOf(entry.getValue());
                    if(STRING_PREFIX.equals(prefix)) {
                        bundle.putString(key, value);
                    } else if(BOOLEAN_PREFIX.equals(prefix)) {
                        // parseBoolean yields true only for "true" in any letter case; "1" gives
                        // false.
                        bundle.putBoolean(key, Boolean.parseBoolean(value));
                    } else if(BYTE_PREFIX.equals(prefix)) {
                        bundle.putByte(key, Byte.parseByte(value));
                    } else if(CHAR_PREFIX.equals(prefix)) {
                        bundle.putChar(key, value.charAt(0));
                    } else if(DOUBLE_PREFIX.equals(prefix)) {
                        bundle.putDouble(key, Double.parseDouble(value));
                    } else if(FLOAT_PREFIX.equals(prefix)) {
                        bundle.putFloat(key, Float.parseFloat(value));
                    } else if(INT_PREFIX.equals(prefix)) {
                        bundle.putInt(key, Integer.parseInt(value));
                    } else if(TYPE_PAGE.equals(prefix)) {
                        bundle.putLong(key, Long.parseLong(value));
                    } else if(SHORT_PREFIX.equals(prefix)) {
                        bundle.putShort(key, Short.parseShort(value));
                    }
                }
            }
        } catch (Exception ee) {

        }
        return bundle;
    }
}
