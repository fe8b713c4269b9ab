/*
 * One tag cell of the second-level tag grid. After inflation it finds its icon and title views,
 * and bindTag fills them from a Tag and makes the whole cell open that tag's goods list.
 */
package com.torvivik.taglist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.Tag;
import com.torvivik.image.ImageLoader;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.DisplayUtils;

public class SecondTagItem extends LinearLayout {

    private Context context;
    private SimpleDraweeView iconView;
    private TextView titleView;

    public SecondTagItem(Context context) {
        this(context, null);
    }

    public SecondTagItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondTagItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void bindTag(Fragment fragment, final Tag tag) {
        // A null tag leaves the cell blank and without a click handler.
        if (tag != null) {
            titleView.setText(tag.tagName);
            // The icon is requested resized to 44 by 44 dp, converted to pixels for the current
            // screen.
            ImageLoader.displayResized(iconView, tag.icon, DisplayUtils.dipToPx(44.0F), DisplayUtils.dipToPx(44.0F));
            setOnClickListener(v -> {
                // A tap first logs a statistic event named after the tag id, then opens
                // SecondGoodsListActivity for this tag with its name as title, started from the
                // application context.
                WlbStatisticHelper.onEvent("category2_C_" + tag.tagId);
                SecondGoodsListActivity.start(context.getApplicationContext(), tag.tagId, tag.tagName);
            });
        }
    }
}
