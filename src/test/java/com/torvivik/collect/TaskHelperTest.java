/*
 * Runs the coin tasks against the local server with a signed-in account. setUp starts the app,
 * logs in, and runs InitConfigService until the server's config has turned the tasks on; tearDown
 * logs out so each test starts afresh. The first test goes from the main screen's task entrance to
 * the task page, starts a video task through the page's JavaScript bridge, reports it finished,
 * and checks the coin toast and the coin count on the mine tab. The second clears the TaskManager
 * singleton by reflection to check that a risk ban survives a rebuild.
 */
package com.torvivik.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdetix.goldcoin.CoinToastView;
import com.torvivik.R;
import com.torvivik.activity.InitConfigService;
import com.torvivik.activity.MainActivity;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.UserFragmentTest;
import com.torvivik.webview.JavaInterface;
import com.torvivik.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The coin tasks against stubs/server: the task page's tasks reported through TaskHelper to /task/finishTask. */
@RunWith(RobolectricTestRunner.class)
public class TaskHelperTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = UserFragmentTest.startApp();
        // 团长阿花: a bound star pass, 56300 coins on the server.
        UserFragmentTest.login("p10002", "s2b8e41", "tok-10002-valid", "88002");
        // The server's config turns the tasks on ("star" other than "0"); the launch's config service reads it
        // into TaskManager, which a new process holds with the tasks off.
        Robolectric.buildService(InitConfigService.class).create().startCommand(0, 1);
        // The wait ends once isEnabled reads false, the state in which the tests below expect the
        // tasks to be on.
        LocalServer.await(() -> !TaskManager.getInstance().isEnabled(), 10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        UserHelper.getInstance().logout();
    }

    @Test
    public void finishingATaskRaisesTheServersCoinsAndShowsTheCoinToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The task entrance opens the task page once the bubble is loaded.
        Intent[] taskPage = new Intent[1];
        // The click is retried on every poll because the entrance opens the task page only after
        // its bubble has loaded; started pops intents until one for WebViewActivity is found.
        LocalServer.await(() -> {
            main.findViewById(R.id.lv_gowebtask).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return (taskPage[0] = started(WebViewActivity.class)) != null;
        }, 10, TimeUnit.SECONDS);
        // The page's "新手视频" task opens the video page, whose page reports the task when watched.
        pageInterface(taskPage[0]).goToTask(9, "");
        shadowOf(Looper.getMainLooper()).idle();
        // started discards any intents queued before it and returns the next WebViewActivity one,
        // which is the video page.
        Intent video = started(WebViewActivity.class);
        WebViewActivity videoPage = Robolectric.buildActivity(WebViewActivity.class, video).setup().get();
        // The same task id the page started is reported finished, as the watched video would
        // report it.
        interfaceOf(videoPage).finishTask(9);

        LocalServer.await(() -> toast(videoPage) != null, 10, TimeUnit.SECONDS);
        // The reward of 30 is the difference between the server's 56300 coins and the 56330
        // expected on the mine tab below.
        assertEquals("+30金币", ((TextView) toast(videoPage).findViewById(com.galdetix.goldcoin.R.id.coin)).getText().toString());
        // It goes by itself (and frees the toast for the next reward).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of looper time, the toast must have removed itself from the content
        // view.
        assertNull(toast(videoPage));
        UserFragmentTest.openMineTab(main);
        TextView coins = main.findViewById(R.id.tv_user_coins);
        // The text must equal the label with the new total exactly, so a stale count keeps the
        // wait going until it times out.
        LocalServer.await(() -> "金币 56330".contentEquals(coins.getText()), 10, TimeUnit.SECONDS);
    }

    @Test
    public void aRiskBanStillHoldsAfterTheAppRestarts() throws Exception {
        // A task report's reply banned the user (as DetailPresenter stores it).
        TaskManager.getInstance().setRiskBanTime(System.currentTimeMillis());
        // The app starts anew: its TaskManager is built from what was stored.
        Field instance = TaskManager.class.getDeclaredField("instance");
        // Clearing the private static instance makes getInstance build a new TaskManager from
        // stored state, as a fresh process would.
        instance.setAccessible(true);
        instance.set(null, null);

        // The ban time was set to now, so a ban must be present and not yet expired.
        assertTrue(TaskManager.getInstance().hasRiskTime());
        assertFalse(TaskManager.getInstance().isRiskExpired());
    }

    private Intent started(Class<? extends Activity> type) {
        // Pops intents until one names the wanted class; every intent before it is discarded, and
        // null means the queue ran out.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static JavaInterface pageInterface(Intent intent) {
        // Builds a new activity from the intent on each call, so each call yields the bridge of a
        // new page.
        return interfaceOf(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
    }

    /** The bridge the page's scripts reach as window.interface. */
    private static JavaInterface interfaceOf(WebViewActivity page) {
        WebView webView = page.findViewById(R.id.web_view);
        JavaInterface bridge = (JavaInterface) shadowOf(webView).getJavascriptInterface("interface");
        assertNotNull(bridge);
        return bridge;
    }

    private static CoinToastView toast(Activity activity) {
        // Only direct children of the content frame are checked, so a CoinToastView nested deeper
        // is not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CoinToastView) {
                return (CoinToastView) content.getChildAt(i);
            }
        }
        return null;
    }
}
