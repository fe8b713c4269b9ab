/*
 * The constructor adds the tabs in this order, so they run left to right as home, classify, task,
 * earn and mine, each taking an equal share of the width. addTab skips any tab without a config or
 * a view and stores each added view under its tab number. Clicks report that number to the
 * listener, and selectTab marks only the matching view as selected.
 */
package com.torvivik.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.torvivik.bean.BottomTabItem;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.home.mainTab.BottomItem;

/**
 * The main screen's bottom tabs, home (1), classify (5) and mine (2), each built by BottomItem with its
 * default icon and title, and between them the task (3) and earn (6) tabs that the config
 * stored (InitConfigService) and doesn't hide. The selected tab's views are in the selected state.
 */
public class MainTabView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /**
     * Keyed by tab number rather than position, so a skipped tab leaves no gap in the lookups.
     */
    private final SparseArray<View> tabs = new SparseArray<>();
    private OnTabClickListener onTabClickListener;

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addTab(BottomItem.TAB_TYPE_HOME_FRAGMENT, new BottomTabItem());
        addTab(BottomItem.TAB_TYPE_CLASSIFY, new BottomTabItem());
        addTab(BottomItem.TAB_TYPE_XQ_TASK, storedTab("key_tab_task_page"));
        addTab(BottomItem.TAB_TYPE_EARN, storedTab("key_tab_earnpage"));
        addTab(BottomItem.TAB_TYPE_USER_FRAGMENT, new BottomTabItem());
    }

    /**
     * Reads the tab's JSON stored under key; if JsonUtils gives null for it, addTab leaves the tab
     * out.
     */
    private static BottomTabItem storedTab(String key) {
        return JsonUtils.fromJson(SharedPrefs.getString(key, ""), BottomTabItem.class);
    }

    private void addTab(final int index, BottomTabItem config) {
        if (config == null) {
            return;
        }
        BottomItem item = new BottomItem(config);
        item.setItemType(index);
        View view = item.getItemView(getContext());
        if (view == null) {
            return;
        }
        // The lambda captures the tab number, not the position, so a skipped tab doesn't change
        // what later tabs report.
        view.setOnClickListener(v -> {
            if (onTabClickListener != null) {
                onTabClickListener.onTabClick(index);
            }
        });
        // A width of 0 with weight 1 splits the bar evenly: five tabs get a fifth each, three tabs
        // a third each.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabs.put(index, view);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public void selectTab(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab is set, selected or not, so the previous selection clears. An index with
            // no tab, such as 3 when the task tab was skipped, leaves every tab unselected.
            tabs.valueAt(i).setSelected(tabs.keyAt(i) == index);
        }
    }
}
