package com.ogaclejapan.smarttablayout.utils;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class u3689 extends u553_2 {

  private final int Փ;

  protected u3689(CharSequence title, float weight, @LayoutRes int layoutRes) {
    super(title, weight);
    this.Փ = layoutRes;
  }

  public static u3689 ϲ(CharSequence title, @LayoutRes int layoutRes) {
    // Uses the inherited ϲ (1.0F) as the weight.
    return ϲ(title, ϲ, layoutRes);
  }

  public static u3689 ϲ(CharSequence title, float weight, @LayoutRes int layoutRes) {
    return new u3689(title, weight, layoutRes);
  }

  public View ϲ(LayoutInflater inflater, ViewGroup container) {
    // attachToRoot is false, so container only supplies layout params. The caller adds the view.
    return inflater.inflate(Փ, container, false);
  }

}
