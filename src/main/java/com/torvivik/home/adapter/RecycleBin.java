/*
 * Keeps page views removed from a pager for reuse, one SparseArray per view type, keyed by
 * position. setViewTypeCount must run first because it creates the arrays; RecyclingPagerAdapter
 * calls it from its constructor. scrapView stores a view, retrieveView removes and returns only a
 * view scrapped at the same position, and clearScrap empties every type. moveActiveToScrap moves
 * activeViews into scrap, and trimScrap then caps each type at activeViews.length entries.
 */
package com.torvivik.home.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    private SparseArray<View>[] scrapViewsByType;
    private SparseArray<View> scrapViews;
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private int viewTypeCount;


    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        // Fewer than one type is rejected, so the array below always has an entry for type 0.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        // Shortcut used instead of the array when viewTypeCount is 1.
        this.scrapViews = scrapViews[0];
        this.scrapViewsByType = scrapViews;
    }


    /**
     * Negative types, such as NO_VIEW_TYPE, are never recycled.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }


    /**
     * Only a view scrapped at exactly this position is returned; a type outside 0..viewTypeCount-1
     * yields null rather than an index error.
     */
    View retrieveView(int position, int viewType) {
        View result;
        if (viewTypeCount == 1) {
            result = removeScrapView(scrapViews, position);
        } else if (viewType >= 0 && viewType < scrapViewsByType.length) {
            result = removeScrapView(scrapViewsByType[viewType], position);
        } else {
            result = null;
        }
        return result;
    }

    @SuppressLint("NewApi")
    void scrapView(View v, int position, int viewType) {
        if (v == null) {
            return;
        }
        if (viewTypeCount == 1) {
            scrapViews.put(position, v);
        } else {
            // With several types, viewType must be in range here or the array access throws.
            scrapViewsByType[viewType].put(position, v);
        }
        // Clears the accessibility delegate (API 14+) so the view carries no delegate into its
        // next use.
        if (Build.VERSION.SDK_INT >= 14) {
            v.setAccessibilityDelegate(null);
        }
    }

    @SuppressLint("NewApi")
    void moveActiveToScrap() {
        View[] activeViews = this.activeViews;
        int[] activeViewTypes = this.activeViewTypes;
        final int count = activeViews.length;
        final int typeCount = viewTypeCount;
        final boolean multipleScraps = typeCount > 1;

        SparseArray<View> scrapViews = this.scrapViews;

        // Walks from the end, clears each slot, marks its type -1, and stores the view in its
        // type's scrap under its index i.
        for (int i = count - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (null != victim) {
                final int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }
                if (multipleScraps) {
                    scrapViews = scrapViewsByType[whichScrap];
                }
                scrapViews.put(i, victim);
                if (Build.VERSION.SDK_INT >= 14) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        trimScrap();
    }

    private void trimScrap() {
        final int activeLength = activeViews.length;
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] scrapViews = scrapViewsByType;

        for (int i = 0; i < typeCount; i++) {
            final SparseArray<View> scrap = scrapViews[i];
            final int scrapCount = scrap.size();
            // SparseArray keeps keys sorted, so removing from index scrapCount-1 downward drops
            // the highest positions; 5 entries with 3 active views lose the two largest keys.
            final int excess = scrapCount - activeLength;
            if (excess <= 0) {
                continue;
            }
            for (int j = 0; j < excess; j++) {
                scrap.remove(scrap.keyAt(scrapCount - 1 - j));
            }
        }
    }


    /**
     * Linear search of the keys; returns null for a null array or when no key equals position, and
     * removes the match before returning it.
     */
    static View removeScrapView(SparseArray<View> scrapViews, int position) {
        if (scrapViews != null) {
            final int count = scrapViews.size();

            for (int index = 0; index < count; index++) {
                int key = scrapViews.keyAt(index);
                View value = scrapViews.get(key);

                if (key == position) {
                    scrapViews.remove(key);
                    return value;
                }
            }
        }

        return null;
    }


    public void clearScrap() {
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] scrapViews = scrapViewsByType;

        for (int i = 0; i < typeCount; i++) {
            scrapViews[i].clear();
        }
    }

}
