/*
 * Banner grid of up to seven images. Each image is tagged with its list index, so one click
 * handler can map a tap back to its SpecialBannerItem. setData hides the whole view unless there
 * are at least three items, then fills three, five or seven slots and logs a zt_s_ impression
 * event for each filled slot. A tap logs a zt_c_ event and lets the item handle its own click. A
 * countdown starts from the first item's time limit, and cancelCountDown stops it.
 */
package com.torvivik.home.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.BaseBanner;
import com.torvivik.bean.NewSpecialBanner;
import com.torvivik.bean.SpecialBannerItem;
import com.torvivik.image.ImageLoader;
import com.torvivik.statistic.StatisticHelper;

import java.util.List;

public class SpecialBannerView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Slot order matches list order: pic1 shows items[0], and so on up to pic7, which shows
     * items[6].
     */
    private SimpleDraweeView pic1;
    private SimpleDraweeView pic2;
    private SimpleDraweeView pic3;
    private SimpleDraweeView pic4;
    private SimpleDraweeView pic5;
    private SimpleDraweeView pic6;
    private SimpleDraweeView pic7;

    /**
     * Kept from the last setData call so onClick can look up the tapped item by its tag index.
     */
    private List<SpecialBannerItem> items;
    private CountDownView countDown;

    public SpecialBannerView(Context context) {
        super(context);
        initView();
    }

    public SpecialBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpecialBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_special_banner, this, true);
        pic1 = findViewById(R.id.special1);
        pic2 = findViewById(R.id.special2);
        pic3 = findViewById(R.id.special3);
        pic4 = findViewById(R.id.special4);
        pic5 = findViewById(R.id.special5);
        pic6 = findViewById(R.id.special6);
        pic7 = findViewById(R.id.special7);

        countDown = findViewById(R.id.countDownView);

        // Tags are boxed Integers from 0 to 6, which onClick checks before using them as indexes.
        bindTag(pic1, 0);
        bindTag(pic2, 1);
        bindTag(pic3, 2);
        bindTag(pic4, 3);
        bindTag(pic5, 4);
        bindTag(pic6, 5);
        bindTag(pic7, 6);

    }

    private void bindTag(View view, Object data) {
        view.setOnClickListener(this);
        view.setTag(data);
    }


    public void setData(NewSpecialBanner data) {
        // A null banner or a null list hides the whole view.
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        items = data.getList();
        if (items == null) {
            setVisibility(GONE);
            return;
        }
        int size = items.size();

        // The slot count rises in steps of two: 3 or 4 items fill three slots, 5 or 6 fill five,
        // and 7 or more fill seven, with the extra items ignored. For example, six items show pic1
        // to pic5 and hide pic6 and pic7.
        if (size < 3) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        ImageLoader.displayAnimated(pic1, items.get(0).getPicUrl());
        ImageLoader.displayAnimated(pic2, items.get(1).getPicUrl());
        ImageLoader.displayAnimated(pic3, items.get(2).getPicUrl());

        // One impression event per displayed item, named from that item's statistics value.
        StatisticHelper.onEvent("zt_s_" + items.get(0).getStatistics());
        StatisticHelper.onEvent("zt_s_" + items.get(1).getStatistics());
        StatisticHelper.onEvent("zt_s_" + items.get(2).getStatistics());

        if (size >= 5) {
            ImageLoader.displayAnimated(pic4, items.get(3).getPicUrl());
            ImageLoader.displayAnimated(pic5, items.get(4).getPicUrl());

            StatisticHelper.onEvent("zt_s_" + items.get(3).getStatistics());
            StatisticHelper.onEvent("zt_s_" + items.get(4).getStatistics());

            pic4.setVisibility(VISIBLE);
            pic5.setVisibility(VISIBLE);

            if (size >= 7) {
                ImageLoader.displayAnimated(pic6, items.get(5).getPicUrl());
                ImageLoader.displayAnimated(pic7, items.get(6).getPicUrl());

                StatisticHelper.onEvent("zt_s_" + items.get(5).getStatistics());
                StatisticHelper.onEvent("zt_s_" + items.get(6).getStatistics());

                pic6.setVisibility(VISIBLE);
                pic7.setVisibility(VISIBLE);
            } else {
                pic6.setVisibility(GONE);
                pic7.setVisibility(GONE);
            }
        } else {
            pic4.setVisibility(GONE);
            pic5.setVisibility(GONE);
            pic6.setVisibility(GONE);
            pic7.setVisibility(GONE);
        }

        // The countdown follows only the first item; a null item or a null time limit hides it.
        SpecialBannerItem item = items.get(0);
        if (item == null || item.getTimeLimit() == null) {
            countDown.setVisibility(GONE);
        } else {
            countDown.setVisibility(VISIBLE);
            countDown.start(item.getTimeLimit());
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that arrive before any list has been set.
        if (v == null || items == null) {
            return;
        }
        Object object = v.getTag();
        if (!(object instanceof Integer)) {
            return;
        }
        int index = (int)object;
        // Skips a tag that falls outside the current list, for example tag 4 when only four items
        // are loaded.
        if (index < 0 || index >= items.size()) {
            return;
        }
        BaseBanner banner = items.get(index);
        // The item handles its own click, and the click event is logged afterwards.
        banner.dealClick(getContext());
        StatisticHelper.onEvent("zt_c_" + banner.getStatistics());
    }

    /**
     * Stops the countdown started in setData, and does nothing if the countdown view is absent.
     */
    public void cancelCountDown() {
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
