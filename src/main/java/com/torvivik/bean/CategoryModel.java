/*
 * A first-level category that inherits Tag's fields and adds its second-level tags; the list is
 * null when the reply has none.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * A first-level category of /index/categoryList with its second-level tags.
 */
public class CategoryModel extends Tag {
    private List<Tag> secondCategory;

    public List<Tag> getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(List<Tag> secondCategory) {
        this.secondCategory = secondCategory;
    }
}
