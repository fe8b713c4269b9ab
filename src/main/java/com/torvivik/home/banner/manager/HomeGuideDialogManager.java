/*
 * Registry entry for a home guide popup: reset posts SendWebTaskDialogDataEvent, it always reports
 * hidden, and it is visible only when the home_guide_img preference holds a non-empty string.
 */
package com.torvivik.home.banner.manager;

import android.text.TextUtils;

import com.torvivik.common.SharedPrefs;
import com.torvivik.config.AppConstants;
import com.torvivik.event.SendWebTaskDialogDataEvent;
import com.torvivik.home.banner.DialogManager;
import com.torvivik.home.selection.Selectable;
import com.torvivik.home.selection.SelectableItem;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UnionHelper;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.EventBusUtil;

public class HomeGuideDialogManager extends SelectableItem {

    public static final String NAME = "XingqiuDialogManager";

    public HomeGuideDialogManager() {
        super(NAME);
    }

    public HomeGuideDialogManager(String name) {
        super(name);
    }

    /**
     * Falls back to a detached entry named "" when the registry has no entry under NAME, so
     * callers never get null.
     */
    public static HomeGuideDialogManager fromRegistry() {
        Selectable guideManager = DialogManager.getInstance().getManager(NAME);
        if (null != guideManager && guideManager instanceof HomeGuideDialogManager) {
            return (HomeGuideDialogManager) guideManager;
        }
        return new HomeGuideDialogManager("");
    }

    @Override
    public void reset() {
        EventBusUtil.postEvent(new SendWebTaskDialogDataEvent());
    }

    @Override
    public boolean isEnabled() {
        // Enabled only while home_guide_img_show_first is still false, its default, and
        // TaskManager is not enabled; the && means the package check below runs only when both
        // pass.
        boolean freqEnabled = !SharedPrefs.getBoolean("home_guide_img_show_first", false)
                && !TaskManager.getInstance().isEnabled();
        // Also requires the package named by AppConstants.ThirdPartyConfig.PLANET_PACKAGE to be
        // installed.
        freqEnabled = freqEnabled && UnionHelper.isPackageInstalled(ActivityTracker.getApplication(),
                AppConstants.ThirdPartyConfig.PLANET_PACKAGE);
        return freqEnabled;
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(SharedPrefs.getString("home_guide_img"));
    }
}
