/*
 * Wrapper holding one list of CategoryModel entries, null until assigned.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * 类别数据对象
 */

public class CategoryData {

    public List<CategoryModel> list;

}
