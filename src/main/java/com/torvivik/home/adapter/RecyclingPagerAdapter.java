/*
 * A PagerAdapter that reuses page views through a RecycleBin. destroyItem scraps the removed view
 * under its real position and type. instantiateItem takes back a view scrapped for the same real
 * position and asks the subclass's getView only when none is found. notifyDataSetChanged empties
 * the scrap and sets dataChanged, so views destroyed before the next instantiateItem are not
 * scrapped. A subclass returns NO_VIEW_TYPE from getItemViewType to keep a position out of
 * recycling.
 */
package com.torvivik.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    static final int NO_VIEW_TYPE = -1;

    private RecycleBin recycleBin;
    private boolean dataChanged = false;


    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount is called from this constructor, before a subclass's own fields are
        // set, so an override must not depend on them.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.clearScrap();
        dataChanged = true;
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int type = getItemViewType(position);
        View view = null;
        dataChanged = false;
        // A scrapped view for the same real position is reused as it is
        if (type != NO_VIEW_TYPE) {
            view = recycleBin.retrieveView(getRealPosition(position), type);
        }
        if (view == null) {
            view = getView(position, view, container);
        }
        if (null != container) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (null != container) {
            container.removeView(view);
        }
        final int type = getItemViewType(position);
        if (type != NO_VIEW_TYPE && !dataChanged) {
            recycleBin.scrapView(view, getRealPosition(position), type);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The object returned from instantiateItem is the page view itself.
        return view == (object);
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract int getRealPosition(int position);

    public abstract View getView(int position, View scrapView, ViewGroup container);
}
