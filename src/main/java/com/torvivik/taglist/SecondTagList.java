/*
 * ColumnLayout that shows the second-level tags: bindTags replaces all child views with one
 * SecondTagItem per tag, in list order.
 */
package com.torvivik.taglist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.torvivik.R;
import com.torvivik.base.ColumnLayout;
import com.torvivik.bean.Tag;

import java.util.List;

/**
 * 二级分类栏
 */

public class SecondTagList extends ColumnLayout {

    private LayoutInflater inflater;

    public SecondTagList(@NonNull Context context) {
        this(context, null);
    }

    public SecondTagList(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondTagList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The 4 is passed through to ColumnLayout unchanged; the inflater is built from the
        // application context.
        super(context, attrs, defStyleAttr, 4);
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    public void bindTags(Fragment fragment, List<Tag> tags) {
        // Old items are always removed first, so a null list leaves the layout empty.
        removeAllViews();
        if (tags != null) {
            for (Tag tag : tags) {
                // Inflated with this as parent for its layout params but not attached, then added
                // explicitly after the tag is bound.
                SecondTagItem item = (SecondTagItem) inflater.inflate(R.layout.second_tag_item, this, false);
                item.bindTag(fragment, tag);
                addView(item);
            }
            invalidate();
        }
    }
}
