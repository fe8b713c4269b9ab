/*
 * Keeps one lazily created, synchronized instance whose cleanSearchHistory builds a
 * SearchHistoryManager on the tracked application and clears its history.
 */
package com.torvivik.search

import com.torvivik.os.ActivityTracker

class SearchDataManager private constructor() {

    fun cleanSearchHistory() {
        val mgr = SearchHistoryManager(ActivityTracker.getApplication())
        mgr.clearHistory()
    }

    companion object {

        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SearchDataManager() }
    }
}
