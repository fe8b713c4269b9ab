/*
 * Process-wide singleton that chains the home popups through a DialogRegistry of four managers in
 * a fixed order. canShow passes a popup only when every earlier entry is done. show resets the
 * entry after the one just finished, and finishing the last entry sets enabled and calls
 * SearchHelper.onForeground.
 */
package com.torvivik.home.banner;

import android.os.Handler;
import android.text.TextUtils;

import com.torvivik.home.banner.manager.AppUpgradeDialogManager;
import com.torvivik.home.banner.manager.FullScreenBannerDialogManager;
import com.torvivik.home.banner.manager.HomeSearchGuideManager;
import com.torvivik.home.banner.manager.NewUserDialogManager;
import com.torvivik.home.selection.Selectable;
import com.torvivik.home.dialog.state.DialogRegistry;
import com.torvivik.search.helper.SearchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DialogManager instance;

    private boolean enabled = false;
    private boolean pendingShow = false;
    //别名映射
    private Map<String, String> aliases = new HashMap<>();

    private DialogRegistry registry;

    private DialogManager() {
        registry = createRegistry();
        // The key is an entry name and the value is the name it stands for; both sides gate
        // canShow and show, and the key side also lets canShow skip an entry.
        aliases.put("HomeSearchGuideManager", NewUserDialogManager.NAME);
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public Selectable getManager(String name) {
        return (null != registry) ? registry.getDialog(name) : null;
    }

    private DialogRegistry createRegistry() {
        // Add order is display order: canShow waits on every earlier entry and show resets the
        // next one, so moving an add changes which popup blocks which.
        List<Selectable> dialogs = new ArrayList<>();
        dialogs.add(new HomeSearchGuideManager());
        dialogs.add(new NewUserDialogManager());
        dialogs.add(new AppUpgradeDialogManager());
        dialogs.add(new FullScreenBannerDialogManager());
        Selectable[] array = dialogs.toArray(new Selectable[dialogs.size()]);
        return new DialogRegistry(array);
    }

    public boolean canShow(String name) {
        boolean result = false;
        if (TextUtils.isEmpty(name) || isValueBlocked(name)) {
            return false;
        }
        int index = registry.indexOf(name);
        if (index >= 0 && index <= registry.size() - 1) {
            result = true;
            // Every earlier entry must be done, except one that is pinned, unstarred and aliased
            // to name; e.g. canShow("FullScreenBannerManager") at index 3 needs entries 0 to 2
            // done.
            for (int i = 0; i < index; i++) {
                Selectable dialog = registry.getDialogAt(i);
                //过滤掉别名
                if (null != dialog &&
                        (!dialog.isPinned() || dialog.isStarred() || !name.equals(aliases.get(dialog.getName())))) {
                    result = result && dialog.isDone();
                }
            }
        }
        return result;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            this.pendingShow = true;
        }
    }

    private boolean isValueBlocked(String name) {
        // With enabled false nothing is blocked; once it is true, every name except an alias value
        // is blocked, and isKeyBlocked does the same for alias keys.
        return enabled && aliases.containsValue(name) ? false : enabled;
    }

    private boolean isKeyBlocked(String name) {
        return enabled && aliases.containsKey(name) ? false : enabled;
    }

    //弹出下一个弹窗
    public void show(String name) {
        if (TextUtils.isEmpty(name) || null == registry || isKeyBlocked(name)) {
            if (enabled) {
                SearchHelper.getInstance().onForeground();
            }
            return;
        }

        if (registry.isLast(name)) {
            enabled = true;
            SearchHelper.getInstance().onForeground();
        } else {
            // An unknown name gives index -2 + 1 = -1, so nothing is reset;
            // show("AppUpgradeManager") resets FullScreenBannerDialogManager, which posts
            // ShowFullScreenBannerEvent.
            Selectable selectable = registry.getNextDialog(name);
            if (null != selectable) {
                selectable.reset();
            }
        }
    }

    //更新待显示标记，取消时延迟一秒回调
    public void updatePending(String name, boolean pending) {
        pendingShow = pending;
        if (!pendingShow && !aliases.containsKey(name)) {
            // new Handler() uses the calling thread's Looper, so this must be called on a Looper
            // thread; onForeground fires 1000 ms later.
            new Handler().postDelayed(() -> SearchHelper.getInstance().onForeground(), 1000);
        }
    }

    public boolean isPending() {
        return pendingShow;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void reset() {
        if (null != registry) {
            ArrayList<Selectable> dialogs = registry.getAll();
            for (Selectable item : dialogs) {
                item.setPinned(false);
            }
            registry.clear();
            registry = null;
        }
        enabled = false;
        // Clearing instance makes the next getInstance build a fresh registry, while old
        // references keep one whose registry is null.
        instance = null;
    }
}
