/*
 * Registry entry for the app-upgrade check: when DialogManager.show advances to it, reset posts
 * CheckAppUpgradeEvent, and it reports itself enabled, hidden and visible at all times.
 */
package com.torvivik.home.banner.manager;

import com.torvivik.event.CheckAppUpgradeEvent;
import com.torvivik.home.banner.DialogManager;
import com.torvivik.home.selection.Selectable;
import com.torvivik.home.selection.SelectableItem;
import com.torvivik.util.EventBusUtil;

/**
 * 版本升级
 */
public class AppUpgradeDialogManager extends SelectableItem {

    private static final String NAME = "AppUpgradeManager";

    public AppUpgradeDialogManager() {
        super(NAME);
    }

    public AppUpgradeDialogManager(String name) {
        super(name);
    }

    /**
     * Returns the registered entry, or a detached one named "" when the registry lacks it or has
     * been reset, so callers never get null.
     */
    public static AppUpgradeDialogManager fromRegistry() {
        Selectable managerSelectable = DialogManager.getInstance().getManager(NAME);
        if (null != managerSelectable && managerSelectable instanceof AppUpgradeDialogManager) {
            return (AppUpgradeDialogManager) managerSelectable;
        }
        return new AppUpgradeDialogManager("");
    }

    @Override
    public void reset() {
        EventBusUtil.postEvent(new CheckAppUpgradeEvent());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
