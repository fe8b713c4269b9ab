/*
 * Wraps one public list of SearchRecord entries and is marked Serializable.
 */
package com.torvivik.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the hot-word response.
 */
public class SearchHotWordData implements Serializable {
    public List<SearchRecord> list;
}
