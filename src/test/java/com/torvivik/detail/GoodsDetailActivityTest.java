package com.torvivik.detail;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.push.PushRouter;
import com.torvivik.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The goods detail page against stubs/server: goods info and pictures, the coupon's trade page, the error state. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {
    private Application app;
    private final List<ActivityController<GoodsDetailActivity>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
    }

    /** The pages end with the test: a live page would still take the app's events (and reload) in later tests. */
    @After
    public void tearDown() {
        for (ActivityController<GoodsDetailActivity> page : pages) page.pause().stop().destroy();
    }

    private GoodsDetailActivity open(Intent intent) {
        pages.add(Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup());
        return pages.get(pages.size() - 1).get();
    }

    /** Opens the page as a goods push does: by the goods id alone. */
    private GoodsDetailActivity openFromPush(String goodsId) throws Exception {
        Map<String, String> push = new HashMap<>();
        push.put("GSQType", "3");
        push.put("GSQBack", "1");
        push.put("GSQGoodsId", goodsId);
        PushRouter.routeMessage(push);
        Intent intent = awaitStarted();
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** The next activity the app starts (the router and the trade SDK start theirs after a hop). */
    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        LocalServer.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10, SECONDS);
        return started[0];
    }

    /** The title the page shows, once the list has laid out its header (frames come as the clock moves). */
    private static String titleOf(GoodsDetailActivity page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TextView title = page.findViewById(R.id.tv_title);
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void heldGoodsShowsTitlePricePicturesAndRecommendedGoods() throws Exception {
        GoodsDetailActivity page = openFromPush("6100001001");
        RecyclerView pictures = page.findViewById(R.id.lv_list);
        // the header and the three detail pictures the server lists
        LocalServer.await(() -> pictures.getAdapter().getItemCount() == 4, 10, SECONDS);
        LocalServer.await(() -> titleOf(page).contains("2024夏季新款碎花雪纺连衣裙"), 10, SECONDS);
        assertEquals("99.00", ((TextView) page.findViewById(R.id.tv_discount_price)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_content).getVisibility());
        // and the recommended row, as many other goods as the server recommends
        RecyclerView recommended = page.findViewById(R.id.rvRecommend);
        LocalServer.await(() -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 6, 10, SECONDS);
    }

    @Test
    public void gettingTheCouponOpensTheTradePageWithTheServersCouponUrl() throws Exception {
        // the Tmall client, which the trade SDK opens a Tmall goods' coupon in
        ComponentName tmall = new ComponentName("com.tmall.wireless", "com.tmall.wireless.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tmall);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tmall, view);

        GoodsDetailActivity.startWithGoods(app, JSON.parseObject("{\"goodsId\":\"6100001001\",\"title\":\"连衣裙\"}", Goods.class), "home");
        GoodsDetailActivity page = open(shadowOf(app).getNextStartedActivity());
        LocalServer.await(() -> titleOf(page).contains("2024夏季"), 10, SECONDS);

        page.findViewById(R.id.lv_get_coupon).performClick();
        Intent trade = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, trade.getAction());
        assertEquals("com.tmall.wireless", trade.getPackage());
        assertEquals("https://uland.taobao.example/coupon/edetail?activityId=c6100001001&itemId=6100001001", trade.getDataString());
    }

    @Test
    public void goodsTheServerDoesntHoldShowsTheErrorState() throws Exception {
        GoodsDetailActivity page = openFromPush("6199999999");
        View empty = page.findViewById(R.id.v_empty);
        LocalServer.await(() -> empty.getVisibility() == View.VISIBLE, 10, SECONDS);
        assertEquals(View.GONE, page.findViewById(R.id.layout_content).getVisibility());
        assertEquals(app.getString(R.string.net_error_hint), ((TextView) empty.findViewById(R.id.tv_hint)).getText().toString());
    }
}
