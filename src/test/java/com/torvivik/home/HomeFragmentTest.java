/*
 * Tests the home tab's paging and the goods list screen against the stub server, patching its
 * behaviour mid-test through admin calls. goods() counts rows less the footer, and scrollToEnd
 * lays rows out one at a time so load-more fires as it would under a finger. Patching the goods
 * page size to 1000 is how these tests make the next page fail, and setting it back to 10 restores
 * normal paging. The server's request log, read from get/requests, shows how many times a page was
 * asked for.
 */
package com.torvivik.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvivik.R;
import com.torvivik.activity.MainActivity;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.home.banner.FullScreenBannerDialog;
import com.torvivik.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The home tab (HomeFragment as MainActivity's first tab) against stubs/server's catalogue (38 goods, pages of 10). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a running server with encryption off, before any activity is
        // built.
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeTabShowsTheFirstPageAndPagesToTheLast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_list);
        // The first page holds 10 goods; the footer row is not counted.
        LocalServer.await(() -> goods(list) == 10, 20, TimeUnit.SECONDS);
        // With 38 goods in pages of 10, each scroll to the end loads one more page: 10, 20, 30,
        // then the last 8 make 38.
        for (int expected : new int[]{20, 30, 38}) {
            scrollToEnd(list);
            LocalServer.await(() -> goods(list) == expected, 20, TimeUnit.SECONDS);
        }
        // One more scroll past the last page; 300 ms of real time and an idle give any stray
        // request time to land before the count is checked.
        scrollToEnd(list);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(38, goods(list));
        // Exactly 4 goodsRec requests means no fifth page was asked for once the last page came
        // back short.
        assertEquals(4, goodsRecRequests());
        assertTrue(texts(list).contains(app.getString(R.string.footer_no_more)));
    }

    @Test
    public void aFailedPageTurnsTheFooterIntoARetry() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_list);
        LocalServer.await(() -> goods(list) == 10, 20, TimeUnit.SECONDS);
        // Makes the next page request fail, so the footer must switch to its error text.
        LocalServer.admin("POST", "patch/goods", "{\"pageSize\":1000}");
        scrollToEnd(list);
        LocalServer.await(() -> texts(list).contains(app.getString(R.string.footer_error)), 20, TimeUnit.SECONDS);

        LocalServer.admin("POST", "patch/goods", "{\"pageSize\":10}");
        // The last child is the footer; tapping it after the page size is restored retries page 2,
        // and the list reaches 20 goods.
        list.getChildAt(list.getChildCount() - 1).performClick();
        LocalServer.await(() -> goods(list) == 20, 20, TimeUnit.SECONDS);
    }

    @Test
    public void typeTwoBannerOpensTheGoodsListWithItsGoods() throws Exception {
        // Drops the new-user popup and sets a full-screen popup whose link is a goodsRec URL with
        // cid=5, so the first dialog shown is the full-screen banner.
        LocalServer.admin("POST", "patch/index", "{\"newUserPopup\":null,\"FullScreenPopup\":{\"title\":\"数码\","
                + "\"url\":\"https://www.app.example/index/goodsRec?cid=5\",\"frequency\":3}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // 30 seconds are allowed because the popup appears only after the home page's own loads.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() instanceof FullScreenBannerDialog, 30, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.jump_activity).performClick();

        // ARouter runs its interceptors on a pool thread and posts the start back to the main thread.
        Intent[] started = new Intent[1];
        // nextStarted may drop other intents it passes over; polling is needed because the start
        // arrives later from the router's pool thread.
        LocalServer.await(() -> (started[0] = nextStarted(GoodsListActivity.class)) != null, 20, TimeUnit.SECONDS);
        Intent intent = started[0];
        GoodsListActivity goodsList = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        RecyclerView list = goodsList.findViewById(R.id.goods_list);
        // The server lists six goods for cid=5; the title comes from the popup's title.
        LocalServer.await(() -> list.getAdapter().getItemCount() == 6, 20, TimeUnit.SECONDS);
        assertEquals("数码", ((TextView) goodsList.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(list).contains("真无线蓝牙耳机降噪运动入耳式"));
    }

    @Test
    public void aFailedLoadMoreOfTheGoodsListAsksForThatPageAgain() throws Exception {
        RecyclerView list = openGoodsList("https://www.app.example/index/goodsRec", "推荐").findViewById(R.id.goods_list);
        LocalServer.admin("POST", "patch/goods", "{\"pageSize\":1000}");
        // A scroll far past the end makes the list ask for page 2, which fails and shows the
        // request-failed toast.
        list.scrollBy(0, 100000);
        LocalServer.await(() -> app.getString(R.string.network_request_failed).equals(ShadowToast.getTextOfLatestToast()),
                20, TimeUnit.SECONDS);

        LocalServer.admin("POST", "patch/goods", "{\"pageSize\":10}");
        // Scrolling back and then to the end again triggers load-more once more, now with paging
        // restored, so the list reaches 20.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        LocalServer.await(() -> list.getAdapter().getItemCount() == 20, 20, TimeUnit.SECONDS);
        String requests = LocalServer.admin("GET", "get/requests", null);
        // Counts the occurrences of "pageNo":2 in the log: text holding two of them splits into
        // three parts, giving 2. Exactly 2 means the failed page was asked for again, not skipped.
        assertEquals(requests, 2, requests.split("\"pageNo\":2").length - 1);
    }

    @Test
    public void theSortTheUserPicksWinsOverTheOrderInTheLink() throws Exception {
        // The banners' 销量榜 link sorts by sales in its own query; the price tab sorts from the cheapest.
        GoodsListActivity goodsList = openGoodsList("https://www.app.example/index/goodsRec?orderType=1", "销量榜");
        RecyclerView list = goodsList.findViewById(R.id.goods_list);
        // Tapping the price tab must reorder the list so the first row is the cheapest goods, even
        // though the link asks for the sales order.
        goodsList.findViewById(R.id.ll_price).performClick();
        LocalServer.await(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.title))
                .getText().toString().contains("清洁泥膜涂抹式去黑头收缩毛孔"), 20, TimeUnit.SECONDS);
    }

    /** The goods list of the link, its first page (10 goods) shown. */
    private GoodsListActivity openGoodsList(String url, String title) throws InterruptedException {
        // GoodsListActivity takes its link and title from these two extras.
        Intent intent = new Intent(app, GoodsListActivity.class).putExtra("data_url", url).putExtra("data_title", title);
        GoodsListActivity goodsList = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        RecyclerView list = goodsList.findViewById(R.id.goods_list);
        // The first page holds ten goods; callers rely on this before scrolling for the next page.
        LocalServer.await(() -> list.getAdapter().getItemCount() == 10, 20, TimeUnit.SECONDS);
        return goodsList;
    }

    private Intent nextStarted(Class<?> type) {
        // Drains the app's queue until a start of the type turns up; returning null instead of
        // failing lets it be polled.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private static int goods(RecyclerView list) {
        // The last adapter row is the footer, so 11 items mean 10 goods.
        return list.getAdapter().getItemCount() - 1;
    }

    private static int goodsRecRequests() throws Exception {
        int n = 0;
        // The request log is a JSON array of requests; only those with the path /index/goodsRec
        // are counted.
        for (Object r : JSON.parseArray(LocalServer.admin("GET", "get/requests", null))) {
            n += "/index/goodsRec".equals(((JSONObject) r).getString("path")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Joins the text of every TextView under the view, depth first and one per line, so a contains
     * check searches the whole list, the footer included.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Scrolls row by row to the footer, as a finger would, laying the list out at its size after each step. */
    private static void scrollToEnd(RecyclerView list) {
        // The bound is read again each pass, so rows a load adds during the loop are scrolled
        // through too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Measuring at the list's current size and laying it out binds the row now, without
            // waiting for a frame.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Runs work the scrolling posted, such as the load-more request's callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
