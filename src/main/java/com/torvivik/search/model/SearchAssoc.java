/*
 * Single suggestion entry holding one suggested word; serializable data model.
 */
package com.torvivik.search.model;

import java.io.Serializable;

/**
 * 淘宝搜索suggestion 实体
 *
 */

public class SearchAssoc implements Serializable {
    public String word;//联想词

}
