/*
 * Contract exposing loading and has-more paging flags, plus a reset.
 */
package com.torvivik.search;

public interface SearchPageState {
    boolean isLoading();

    boolean hasMore();

    void reset2();
}
