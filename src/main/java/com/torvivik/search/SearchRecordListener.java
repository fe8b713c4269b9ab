/*
 * Click callback for a search record together with its list position.
 */
package com.torvivik.search;

import com.torvivik.search.model.SearchRecord;

public interface SearchRecordListener {
    void onRecordClick(SearchRecord searchRecord, int position);
}
