/*
 * Header view holding the second-level tag grid and a divider below it, both found by id once
 * inflation finishes. bindTags forwards the tags to SecondTagList and shows the divider only when
 * at least one tag is present.
 */
package com.torvivik.taglist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torvivik.R;
import com.torvivik.bean.Tag;

import java.util.List;

/**
 * 二级分类头部
 */
public class SecondTagHeader extends LinearLayout {

    private SecondTagList tagList;
    private View divider;

    public SecondTagHeader(Context context) {
        this(context, null);
    }

    public SecondTagHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondTagHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tagList = (SecondTagList) findViewById(R.id.second_tag_list);
        divider = findViewById(R.id.divide);
    }

    public void bindTags(Fragment fragment, List<Tag> tags) {
        // Before onFinishInflate has run, tagList is null and the call is ignored; a null and an
        // empty list both hide the divider.
        if (tagList != null) {
            tagList.bindTags(fragment, tags);
            if (tags == null || tags.isEmpty()) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

}
