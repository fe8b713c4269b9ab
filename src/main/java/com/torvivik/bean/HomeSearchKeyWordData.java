/*
 * Holds the hint words as SearchKeyWord items; the list is null when the reply has none.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * The home search box's rotating hint words.
 */
public class HomeSearchKeyWordData {
    public List<SearchKeyWord> list;

    public List<SearchKeyWord> getList() {
        return list;
    }
}
