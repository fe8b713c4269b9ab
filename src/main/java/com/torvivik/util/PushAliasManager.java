/*
 * Keeps a single push alias registered for the device, using Xiaomi push when
 * PushManager.canUseMiPush allows it and Umeng push otherwise. The alias is "GuideBuy" plus the
 * user's phone number, or the channel id when there is no user or no phone. setAlias2 removes the
 * previously stored alias if it differs, registers the new one, then stores it in SharedPrefs
 * under "alias", so the stored value is always the one to remove on the next change.
 */
package com.torvivik.util;

import android.text.TextUtils;

import com.torvivik.bean.GSQUser;
import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.DeviceUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.common.log.Logger;
import com.torvivik.os.ActivityTracker;
import com.torvivik.push.PushManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushAliasManager {

    /**
     * 更新alias
     */
    public static void updateAlias() {
        // This path reads the phone from the login info, while bindUserAlias reads the mobile from
        // the user object; both end in the same alias format.
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null) {
            bindPhoneAlias(loginInfo.getPhone());
        } else {
            setDefaultAlias();
        }
    }

    private static void setAlias2(String alias) {

        String preAlias = loadAlias();
        // An empty stored alias, as on first run, skips the removal; an unchanged alias is not
        // removed but is registered again.
        if (!TextUtils.isEmpty(preAlias) && !preAlias.equals(alias)) {
            removeAlias(preAlias);
        }

        if (PushManager.canUseMiPush()) {
            MiPushClient.setAlias(ActivityTracker.getApplication(), alias, null);
        } else {
            // Umeng aliases are scoped by type, so "GuideBuy" must match the type used in
            // deleteAlias or the old alias cannot be removed.
            PushAgent.getInstance(ActivityTracker.getApplication()).setAlias(alias, "GuideBuy", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Logger.log("UMENG_PUSH", "设置alias结果:" + b + "&" + s);
                }
            });
        }

        // The alias is saved right away, without waiting for either push service to confirm the
        // registration.
        saveAlias(alias);
    }

    private static void removeAlias(String previousAlias) {
        if (PushManager.canUseMiPush()) {
            MiPushClient.unsetAlias(ActivityTracker.getApplication(), previousAlias, null);
        } else {
            PushAgent.getInstance(ActivityTracker.getApplication()).deleteAlias(previousAlias, "GuideBuy", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Logger.log("UMENG_PUSH", "删除alias结果:" + b + "&" + s);
                }
            });
        }
    }

    /**
     * 设置默认的alias
     */
    public static void setDefaultAlias() {
        setAlias2(DeviceUtils.getChannelId());
    }

    /**
     * 将手机号与alias绑定
     */
    private static void bindPhoneAlias(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            setAlias2("GuideBuy" + phone);
        } else {
            setDefaultAlias();
        }
    }

    /**
     * 将用户信息与alias绑定
     */
    public static void bindUserAlias() {
        GSQUser user = UserHelper.getInstance().getUser();
        if (user != null) {
            bindPhoneAlias(user.getMobile());
        } else {
            setDefaultAlias();
        }
    }

    private static void saveAlias(String alias) {
        SharedPrefs.putString("alias", alias);
    }

    private static String loadAlias() {
        return SharedPrefs.getString("alias", "");
    }
}
