/*
 * Holds one eagerly created instance whose onForeground passes straight to SmartSearchManager's
 * clipboard handling. It keeps no state of its own.
 */
package com.torvivik.search.helper;

import com.torvivik.search.callback.SmartSearchManager;

/**
 * Runs the clipboard smart search when the app comes back to the foreground and when the start
 * dialogs are done.
 */
public class SearchHelper {
    private static final SearchHelper instance = new SearchHelper();

    public static SearchHelper getInstance() {
        return instance;
    }

    public void onForeground() {
        SmartSearchManager.getInstance().dealClipBoardText();
    }
}
