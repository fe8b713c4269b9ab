/*
 * Highlights the dot for the selected page of a looping pager. The page index is reduced modulo
 * the number of dots; that dot gets indicatorIds[1] and every other dot gets indicatorIds[0]. With
 * 3 dots, page 7 gives 7 % 3 = 1, so the second dot is selected. With no dots, or with fewer than
 * two ids, nothing changes.
 */
package com.torvivik.home.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

public class CBPageChangeListener implements ViewPager.OnPageChangeListener{

    private ArrayList<ImageView> pointViews;
    private int[] indicatorIds;


    public CBPageChangeListener(ArrayList<ImageView> pointViews,int[] page_indicatorId){
        this.pointViews =pointViews;
        this.indicatorIds = page_indicatorId;
    }

    @Override
    public void onPageSelected(int index) {
        if (pointViews != null&& !pointViews.isEmpty()) {
            if ((indicatorIds == null) || (indicatorIds.length < 2)) {
                return;
            }
            index %= pointViews.size();
            for (int i = 0; i < pointViews.size(); i++) {
                if (index != i) {
                    pointViews.get(i).setImageResource(indicatorIds[0]);
                } else {
                    pointViews.get(index).setImageResource(indicatorIds[1]);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
