/*
 * Pager entry that stores a layout resource and inflates a new view from it on every initiate
 * call; the static of methods are its factories.
 */
package com.ogaclejapan.smarttablayout.utils;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerItem extends PagerItem {

  private final int resource;

  /**
   * Protected, so code outside the package and subclasses goes through of.
   */
  protected ViewPagerItem(CharSequence title, float weight, @LayoutRes int layoutRes) {
    super(title, weight);
    this.resource = layoutRes;
  }

  public static ViewPagerItem of(CharSequence title, @LayoutRes int layoutRes) {
    // Uses the inherited DEFAULT_WIDTH (1.0F) as the weight.
    return of(title, DEFAULT_WIDTH, layoutRes);
  }

  /**
   * The weight is not checked; any float, 0 or negative included, is stored as given.
   */
  public static ViewPagerItem of(CharSequence title, float weight, @LayoutRes int layoutRes) {
    return new ViewPagerItem(title, weight, layoutRes);
  }

  public View initiate(LayoutInflater inflater, ViewGroup container) {
    // attachToRoot is false, so container only supplies layout params. The caller adds the view.
    return inflater.inflate(resource, container, false);
  }

}
