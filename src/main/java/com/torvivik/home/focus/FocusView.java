/*
 * Rebuilds a capped set of focus tiles, one inflated FocusItemView per entry, each time setItems
 * is called. Entries parsed from a bundled JSON asset replace the list when it is missing or too
 * short.
 */
package com.torvivik.home.focus;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.alibaba.fastjson.JSON;
import com.torvivik.R;
import com.torvivik.base.ColumnLayout;
import com.torvivik.bean.FocusItemInfo;
import com.torvivik.common.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusView extends ColumnLayout {

    private static final int ROW_COUNT = 2;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Five: any list shorter than this is swapped for the defaults.
     */
    private static final int MIN_ITEM_COUNT = ROW_COUNT * 3 - 1;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs,
                     int defStyleAttr) {
        // The same value, 5, is passed to the ColumnLayout parent.
        super(context, attrs, defStyleAttr, ROW_COUNT * 3 - 1);
        // The inflater and the asset reads use the application context, not the context the view
        // was created with.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<FocusItemInfo> list) {
        removeAllViews();
        if (list == null || list.size() < MIN_ITEM_COUNT) {
            list = loadDefaultItems();
        }
        // At most ten tiles: a 12-item list is cut to its first 10. A 3-item list is first
        // replaced by the defaults, which are capped the same way.
        if (list.size() > ROW_COUNT * 5) {
            list = list.subList(0, ROW_COUNT * 5);
        }

        for (final FocusItemInfo info : list) {
            // Inflated without attaching, so bind runs before addView places the tile.
            FocusItemView itemView = (FocusItemView) inflater.inflate(R.layout.focus_item_view, this, false);
            itemView.bind(info);
            addView(itemView);
        }
        invalidate();
    }

    public List<FocusItemInfo> loadDefaultItems() {
        List<FocusItemInfo> infos = new ArrayList<>();
        String jsonStr = JsonUtils.readAssetFile(context, "default_focus_list.json");
        try {
            // On a parse exception, the empty list created above is returned.
            infos = JSON.parseArray(jsonStr, FocusItemInfo.class);
        } catch (Exception e) {
        }

        return infos;
    }

}
