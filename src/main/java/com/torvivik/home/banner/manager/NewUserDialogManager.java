/*
 * Registry entry for the new-user popup, second in DialogManager's chain and the alias value that
 * canShow accepts once enabled is set. It holds the BaseBanner to show and posts
 * NewUserDialogEvent from reset. It stays enabled until disableForever writes false to the
 * new_user_dialog preference.
 */
package com.torvivik.home.banner.manager;

import android.text.TextUtils;

import com.torvivik.bean.BaseBanner;
import com.torvivik.common.SharedPrefs;
import com.torvivik.event.NewUserDialogEvent;
import com.torvivik.home.banner.DialogManager;
import com.torvivik.home.selection.Selectable;
import com.torvivik.home.selection.SelectableItem;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.EventBusUtil;

public class NewUserDialogManager extends SelectableItem {

    public static final String NAME = "NewUserDialogManger";
    private BaseBanner banner;

    public NewUserDialogManager() {
        super(NAME);
    }

    public NewUserDialogManager(String name) {
        super(name);
    }

    public static NewUserDialogManager fromRegistry() {
        Selectable managerSelectable = DialogManager.getInstance().getManager(NAME);
        if (null != managerSelectable && managerSelectable instanceof NewUserDialogManager) {
            return (NewUserDialogManager) managerSelectable;
        }
        return new NewUserDialogManager("");
    }

    @Override
    public void reset() {
        EventBusUtil.postEvent(new NewUserDialogEvent());
    }

    @Override
    public boolean isEnabled() {
        // Defaults to true; the key carries no user id, unlike the full-screen records.
        return SharedPrefs.getBoolean("new_user_dialog", true);
    }

    @Override
    public boolean isVisible() {
        // Unlike the full-screen manager, there is no id check, only a non-empty picture URL.
        return null != banner && !TextUtils.isEmpty(banner.getPicUrl());
    }

    public void setBanner(BaseBanner banner) {
        // Marks the entry hidden even for null, and a null banner keeps the previous one.
        setHidden(true);
        if (null != banner) {
            this.banner = banner;
        }
    }

    public BaseBanner getBanner() {
        return banner;
    }

    public String getImageUrl() {
        return banner != null ? banner.getPicUrl() : "";
    }

    public void disableForever() {
        SharedPrefs.put("new_user_dialog", Boolean.valueOf(false));
    }

    public void handleClick() {
        if (null != banner) {
            banner.dealClick(ActivityTracker.getApplication());
        }
    }
}
