/*
 * Keeps one sort code in orderType, marks the matching tab and the price arrow, and reports
 * changes to a SearchBarCallback. Every tap goes through changeOrder, which ignores the code
 * already set, so the callback hears only real changes. The coupon switch reports each check
 * change directly. Until setSearchBarCallback is called, changes still update the tabs but are
 * told to nobody.
 */
package com.torvivik.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivik.R;

/**
 * Sort and filter bar above the search results: recommend (0), sales (1), price rising (10) or
 * falling (9), and the coupon-only switch.
 */
public class SearchConditionBar extends LinearLayout {
    private TextView recommendText;
    private TextView salesText;
    private TextView priceText;
    private ImageView priceArrow;
    private CheckBox couponSwitch;
    /**
     * Starts at 0, so the first updateTabs selects the recommend tab and shows the neutral price
     * arrow.
     */
    private int orderType = 0;
    private SearchBarCallback callback;

    public SearchConditionBar(Context context) {
        this(context, null);
    }

    public SearchConditionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.search_condition_bar, this);
        recommendText = findViewById(R.id.tv_recommend);
        salesText = findViewById(R.id.tv_sales);
        priceText = findViewById(R.id.tv_price);
        priceArrow = findViewById(R.id.iv_price);
        couponSwitch = findViewById(R.id.coupon_switch);
        recommendText.setOnClickListener(v -> changeOrder(0));
        salesText.setOnClickListener(v -> changeOrder(1));
        // The first tap on price sorts rising, each later tap flips the direction.
        findViewById(R.id.ll_price).setOnClickListener(v -> changeOrder(orderType == 10 ? 9 : 10));
        // Also fires when the switch is checked from code, since the listener sees every state
        // change.
        couponSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (callback != null) {
                callback.onCouponChanged(checked);
            }
        });
        updateTabs();
    }

    /**
     * Stores the code and redraws before calling back, so the callback sees a bar already showing
     * the new order. Example: from 10, a price tap passes 9. Tapping recommend twice reports 0
     * only once.
     */
    private void changeOrder(int newOrder) {
        if (newOrder == orderType) {
            return;
        }
        orderType = newOrder;
        updateTabs();
        if (callback != null) {
            callback.onOrderChanged(orderType);
        }
    }

    private void updateTabs() {
        recommendText.setSelected(orderType == 0);
        salesText.setSelected(orderType == 1);
        priceText.setSelected(orderType == 9 || orderType == 10);
        priceArrow.setImageResource(orderType == 10 ? R.drawable.details_arrow_up
                : orderType == 9 ? R.drawable.details_arrow_lower : R.drawable.details_arrow_normal);
    }

    public void setSearchBarCallback(SearchBarCallback callback) {
        this.callback = callback;
    }

    public boolean isCouponOn() {
        return couponSwitch.isChecked();
    }

    public interface SearchBarCallback {
        void onCouponChanged(boolean checked);

        void onOrderChanged(int orderType);
    }
}
