/*
 * One public string filled from the reply; it is null when absent.
 */
package com.torvivik.bean;

/**
 * The suggested search word of /Goods/SearchSuggest.
 */
public class SearchWord {
    public String searchWord;
}
