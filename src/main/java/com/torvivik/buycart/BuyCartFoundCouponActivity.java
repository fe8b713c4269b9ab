/*
 * Shows one text row for each goods that BuyCartManager reports as found, under a title passed in
 * the start intent. Each row shows the goods title and, on a second line, the coupon price when
 * the goods has a coupon, or else its rebate sum.
 */
package com.torvivik.buycart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.Goods;
import com.torvivik.buycart.manager.BuyCartManager;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons and rebates found for the items of the buy cart (BuyCartManager), under the title the
 * cart screen gives.
 */
public class BuyCartFoundCouponActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";

    public static void start(String title) {
        Intent intent = new Intent(ActivityTracker.getApplication(), BuyCartFoundCouponActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // The activity is started from the application context, which has no task of its own, so
        // NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityTracker.getApplication().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cart_found_coupon);
        // Pads the title bar by the status bar's height, so the bar sits below the status bar.
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_title));
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        List<String> rows = new ArrayList<>();
        // Read once at creation; goods found later do not appear until the screen is opened again.
        for (Goods goods : BuyCartManager.getInstance().getFoundGoods()) {
            // A coupon takes precedence over a rebate; e.g. goods with a coupon of 5 shows the
            // coupon line even if it also earns a rebate.
            String found = goods.hasCoupon() ? getString(R.string.buy_cart_found_coupon_format, goods.getCouponPrice())
                    : getString(R.string.buy_cart_found_rebate_format, goods.getEarnSum());
            // The newline puts the result on a second line inside the single text view of a
            // simple_list_item_1 row.
            rows.add(goods.getTitle() + "\n" + found);
        }
        ((ListView) findViewById(R.id.lv_found_goods)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
