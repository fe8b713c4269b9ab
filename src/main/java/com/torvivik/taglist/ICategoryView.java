/*
 * showCategoryList gets the loaded categories, showErrorView reports a failed load, and
 * hideLoadingView ends the loading state.
 */
package com.torvivik.taglist;

import com.torvivik.bean.CategoryModel;

import java.util.List;

/**
 * What CategoryPresenter tells the category page.
 */
public interface ICategoryView {
    void showCategoryList(List<CategoryModel> categoryList);

    void showErrorView();

    void hideLoadingView();
}
