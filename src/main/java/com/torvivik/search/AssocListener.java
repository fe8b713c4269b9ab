/*
 * Callback delivering suggestion results together with the word they were loaded for.
 */
package com.torvivik.search;

import com.torvivik.search.model.SearchAssoc;

import java.util.List;

public interface AssocListener {
    void onAssocsLoaded(String word, List<SearchAssoc> assocs);
}
