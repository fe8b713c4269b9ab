/*
 * Holds the slots in order; the size of the list, not a field, tells how many slots there are.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * The special banner block (3, 5 or 7 slots).
 */
public class NewSpecialBanner {
    public List<SpecialBannerItem> list;

    public List<SpecialBannerItem> getList() {
        return list;
    }
}
