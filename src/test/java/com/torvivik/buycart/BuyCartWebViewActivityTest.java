/*
 * Tests the buy-cart screen for a signed-in app account with Taobao authorization, with
 * ShadowLoadedWebView so the screen sees a fully loaded page. openTheCartAndSignInToTaobao does
 * the shared steps in order: log in, reload user info until the cart manager is authorized, sign
 * the Taobao SDK out, start the screen, fire the page-load callbacks, tap sign-in, and wait for
 * the cart script to be loaded. The first test feeds the cart's item ids to the JavaScript bridge
 * and follows the coupon result into the found-coupon list; the second fakes a failed load and
 * checks that the error view stays.
 */
package com.torvivik.buycart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.torvivik.R;
import com.torvivik.alibc.TaobaoAuthManager;
import com.torvivik.buycart.manager.BuyCartManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.UserFragmentTest;
import com.torvivik.utils.ScriptUtil;
import com.torvivik.webview.JavaInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The buy cart from its start against stubs/server's cart page (document "cart": three goods with coupons). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuyCartWebViewActivityTest.ShadowLoadedWebView.class)
public class BuyCartWebViewActivityTest {
    private static final String CART = "https://h5.m.taobao.com/mlapp/cart.html";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = UserFragmentTest.startApp();
    }

    @Test
    public void theCouponsOfTheCartsGoodsAreFoundAndListed() throws Exception {
        BuyCartWebViewActivity screen = openTheCartAndSignInToTaobao();
        WebView web = screen.findViewById(R.id.buy_car_web_view);

        // The script reads the goods ids off the cart page and hands them to the bridge, on the WebView's thread.
        String html;
        // Reading the page straight from its URL gives the test the same ids the cart script would
        // find on it.
        try (InputStream in = new URL(CART).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> ids = new ArrayList<>();
        // Each data-item-id attribute value is one goods id; three are required.
        for (Matcher m = Pattern.compile("data-item-id=\"([^\"]+)\"").matcher(html); m.find(); ) {
            ids.add(m.group(1));
        }
        assertEquals(3, ids.size());
        JavaInterface bridge = (JavaInterface) shadowOf(web).getJavascriptInterface("interface");
        // The bridge is called from a separate thread, joined before the test goes on, to imitate
        // the WebView thread the script would call it from.
        Thread page = new Thread(() -> bridge.loadCartItems(CART + "?itemIds=" + String.join(",", ids)));
        page.start();
        page.join();

        TextView result = screen.findViewById(R.id.tv_buy_cart_result);
        LocalServer.await(() -> "查看优惠券".contentEquals(result.getText()), 10, TimeUnit.SECONDS);
        TextView count = screen.findViewById(R.id.crv_buy_cart_coupon_num).findViewById(R.id.coupon_result_num);
        // Three coupons are found, and the amount of 90.0 is the sum of the 30, 20 and 40 coupons
        // listed below.
        assertEquals("3", count.getText().toString());
        TextView amount = screen.findViewById(R.id.crv_buy_cart_coupon_amount).findViewById(R.id.coupon_result_num);
        assertEquals("¥90.0", amount.getText().toString());

        result.performClick();
        // Clicking the result only queues the found-coupon screen's intent; the test takes that
        // intent and builds the activity itself.
        Intent found = shadowOf(app).getNextStartedActivity();
        BuyCartFoundCouponActivity list = Robolectric.buildActivity(BuyCartFoundCouponActivity.class, found).setup().get();
        // Idling the main looper runs any work the screen posted during setup before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.lv_found_goods);
        assertEquals("找到的优惠券", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are joined as their toString text, which also serves as the failure message,
            // and each coupon amount must appear in it.
            shown.append(rows.getAdapter().getItem(i)).append('\n');
        }
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(shown.toString(), shown.indexOf("券 ¥30") >= 0 && shown.indexOf("券 ¥20") >= 0 && shown.indexOf("券 ¥40") >= 0);
    }

    /** An app account with its Taobao account bound, the Taobao SDK signed out, the cart opened and its sign-in tapped. */
    private BuyCartWebViewActivity openTheCartAndSignInToTaobao() throws Exception {
        UserFragmentTest.login("p10002", "s2b8e41", "tok-10002-valid", "88002");
        UserHelper.getInstance().reloadUserInfo();
        LocalServer.await(() -> BuyCartManager.getInstance().isAuthorized(), 10, TimeUnit.SECONDS);
        // The SDK is signed out, and the test waits until isLogin reads false, before the screen
        // starts and its sign-in button is tapped below.
        new TaobaoAuthManager(null).logout(null);
        LocalServer.await(() -> !AlibcLogin.getInstance().isLogin(), 10, TimeUnit.SECONDS);
        BuyCartWebViewActivity.start();
        BuyCartWebViewActivity screen = Robolectric.buildActivity(BuyCartWebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = screen.findViewById(R.id.buy_car_web_view);
        // Fires the page-load callbacks a real WebView would send once its page has loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        screen.findViewById(R.id.buy_cart_alibc_login_btn).performClick();
        String script = "javascript:" + ScriptUtil.getScript(BuyCartManager.getInstance().getScriptName());
        // Signing in is done once the WebView's last loaded URL is the cart script, prefixed with
        // javascript:.
        LocalServer.await(() -> script.equals(shadowOf(web).getLastLoadedUrl()), 10, TimeUnit.SECONDS);
        return screen;
    }

    @Test
    public void aCartPageThatFailsToLoadKeepsTheNetworkErrorShown() throws Exception {
        BuyCartWebViewActivity screen = openTheCartAndSignInToTaobao();
        WebView web = screen.findViewById(R.id.buy_car_web_view);

        // The next load of the cart fails for want of a network; the WebView then reports that page finished.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is driven by hand in the order a WebView reports a failed load: started,
        // error, finished. The finished call after the error must not hide the error view.
        client.onPageStarted(web, CART, null);
        client.onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", CART);
        client.onPageFinished(web, CART);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy_cart_empty_view).getVisibility());
        // The WebView must end INVISIBLE, not GONE, with the empty view shown in its place.
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    /** Robolectric's WebView reports no progress; a real one is at 100 once its page has loaded, which the screen waits for. */
    @Implements(WebView.class)
    public static class ShadowLoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            // Progress is 0 until some URL has been loaded and 100 from then on, never anything
            // between.
            return getLastLoadedUrl() == null ? 0 : 100;
        }
    }
}
