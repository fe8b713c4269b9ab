/*
 * Custom LinearLayout that inflates its own layout and shows a number plus a description. The
 * description comes from a styleable attribute, read once in the constructor and shown during
 * init. Callers set the number later as a plain or spanned string. Null or empty values are
 * ignored, so the text already shown stays in place.
 */
package com.torvivik.buycart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivik.R;

/**
 * 查询优惠结果视图 - 包括查询数量及说明
 */

public class CouponResultView extends LinearLayout {

  private String   describe;
  private TextView numView;
  private TextView describeView;

  public CouponResultView(Context context) {
    this(context, null);
  }

  public CouponResultView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CouponResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Reads the CouponResultView attribute set. Index 0 is the first attribute of that styleable,
    // and the TypedArray is recycled as soon as it has been read.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CouponResultView);
    describe = ta.getString(0);
    ta.recycle();

    // Must run after describe is read, because bindViews pushes that field into the inflated
    // TextView.
    init(context);
  }

  private void init(Context ctx) {
    // Attaching to this view makes the layout's children its own, so the findViewById calls in
    // findViews can find them.
    LayoutInflater.from(ctx).inflate(R.layout.coupon_result, this, true);

    findViews();
    bindViews();
  }

  private void findViews() {
    numView = (TextView) findViewById(R.id.coupon_result_num);
    describeView = (TextView) findViewById(R.id.coupon_result_describe);
  }

  private void bindViews() {
    setDescribe();
  }


  public void setNumber(String num) {
    setNum(num);
  }

  public void setNumber(SpannableString num) {
    setNum(num);
  }

  /**
   * With no describe attribute, whatever text the layout defines stays visible.
   */
  private void setDescribe() {
    if (!TextUtils.isEmpty(describe)) {
      describeView.setText(describe);
    }
  }

  /**
   * A null or "" argument leaves the previous number unchanged, so this cannot be used to clear
   * the view.
   */
  private void setNum(String num) {
    if (!TextUtils.isEmpty(num)) {
      numView.setText(num);
    }
  }

  private void setNum(SpannableString num) {
    if (!TextUtils.isEmpty(num)) {
      numView.setText(num);
    }
  }
}
