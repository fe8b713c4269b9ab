/*
 * Wrapper holding the suggestion list read from a suggestion response.
 */
package com.torvivik.search.model;

import java.io.Serializable;
import java.util.List;

public class SearchAssocData implements Serializable {
    public List<SearchAssoc> list;
}
