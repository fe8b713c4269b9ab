/*
 * Tests the JS bridge that WebViewActivity registers as "interface". Robolectric's WebView runs no
 * script, so each test fetches the page from the stub server and pulls the call and its argument
 * out of the HTML with a regex. It then calls the bridge method directly from a separate thread,
 * as a page script would. Screens started by the bridge or by a banner click are read from
 * recorded intents. The share tests pick a target in the share dialog and check the intent sent to
 * the messaging app's share screen.
 */
package com.torvivik.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvivik.R;
import com.torvivik.bean.BaseBanner;
import com.torvivik.common.SharedPrefs;
import com.torvivik.config.AppConstants;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.home.view.ShareDialog;
import com.torvivik.testing.LocalServer;
import com.torvivik.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceTest {
    /**
     * html fetches these addresses with URL.openStream, so the stub server must answer them.
     */
    private static final String PAGE = "https://www.app.example/h5/m/new-user.html";
    private static final String SHARE_PAGE = "https://www.app.example/h5/m/share-earn.html";
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
    }

    @Test
    public void aGoodsOfAWebPageOpensItsDetailThroughTheBridge() throws Exception {
        WebViewActivity.launchPage(app, "新人专享", PAGE);
        // launchPage only starts the screen, so the test builds it from the recorded intent.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Finds the first startActivityWithDeepLink call in the page. find() is not checked, so a
        // page without one fails in group(1) with IllegalStateException.
        Matcher click = Pattern.compile("window\\.interface\\.startActivityWithDeepLink\\('([^']+)'\\)").matcher(html(PAGE));
        click.find();
        // In HTML, & is escaped as &amp;; the bridge gets the link as the script would pass it.
        String link = click.group(1).replace("&amp;", "&");

        // A page's script calls the bridge on the WebView's own thread.
        JavaInterface bridge = (JavaInterface) shadowOf(web).getJavascriptInterface("interface");
        Thread script = new Thread(() -> bridge.startActivityWithDeepLink(link));
        script.start();
        // join ensures the bridge call has returned before polling. The screen start it causes may
        // still be pending, hence the wait.
        script.join();
        Intent[] opened = new Intent[1];
        LocalServer.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 10, TimeUnit.SECONDS);
        assertEquals(GoodsDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // The goods id is the digits after GSQGoodsId=, so ...?GSQGoodsId=123&x=1 gives 123. A
        // link without it would come back whole.
        assertEquals(link.replaceAll(".*GSQGoodsId=(\\d+).*", "$1"), opened[0].getStringExtra("goodsId"));
    }

    @Test
    public void aPagesShareDataGoesThroughTheShareDialogToWeChat() throws Exception {
        WebViewActivity screen = openBanner("{\"typeFlag\":1,\"title\":\"分享赚\",\"url\":\"" + SHARE_PAGE + "\"}");
        // Captures the object literal in the button's JSON.stringify call; [^}]+ means it must be
        // flat, without nested braces.
        Matcher button = Pattern.compile("shareWithShareData\\(JSON\\.stringify\\((\\{[^}]+\\})\\)\\)").matcher(html(SHARE_PAGE));
        button.find();
        JSONObject data = JSON.parseObject(button.group(1));
        JavaInterface bridge = (JavaInterface) shadowOf((WebView) screen.findViewById(R.id.web_view)).getJavascriptInterface("interface");
        // The bridge receives the data as JSON text, as JSON.stringify in the page would produce
        // it.
        Thread script = new Thread(() -> bridge.shareWithShareData(data.toJSONString()));
        script.start();
        script.join();

        Intent share = shareTo(R.id.ll_weixin_friend, "com.tencent.mm.ui.tools.ShareImgUI");
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold the page data's title, content and url; the text itself is the
        // failure message.
        assertTrue(text, text.contains(data.getString("title")) && text.contains(data.getString("content"))
                && text.contains(data.getString("url")));
        // The page's icon field is passed on as the imageUrl extra.
        assertEquals(data.getString("icon"), share.getStringExtra("imageUrl"));
    }

    @Test
    public void aBannerPageThatMayBeSharedOffersItsShareOthersDont() throws Exception {
        String banner = "{\"typeFlag\":1,\"title\":\"返利攻略\",\"url\":\"https://www.app.example/h5/m/rebate-guide.html\",\"isShare\":";
        // The two banners differ only in isShare: 0 hides the share button and 1 shows it.
        assertEquals(View.GONE, openBanner(banner + "0}").findViewById(R.id.web_share).getVisibility());

        View shareButton = openBanner(banner + "1}").findViewById(R.id.web_share);
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        // The click opens the share dialog that shareTo waits for.
        shareButton.performClick();
        String text = shareTo(R.id.ll_weixin_moments, "com.tencent.mm.ui.tools.ShareToTimeLineUI").getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("返利攻略") && text.contains("https://www.app.example/h5/m/rebate-guide.html"));
    }

    @Test
    public void theDownloadStateTellsThePageWhetherTheApkIsStillThere() throws Exception {
        // An empty file in the app's download directory, named as the stored FILENAME.
        File apk = new File(StorageUtil.getDirAbsolutePath(app, "appDownload"), "planet.apk");
        assertTrue(apk.createNewFile());
        SharedPrefs.putString(AppConstants.IntentExtras.FILENAME, "planet.apk");
        // A stored record of a finished download (progress 100) for the same package.
        SharedPrefs.putString("download_data", "{\"tag\":\"btn_xq\",\"type\":\"9\",\"progress\":100,\"key\":\"com.planet\",\"state\":\"1\"}");
        // Built with null arguments, since checkDownloadState here works from stored data and the
        // file alone.
        JavaInterface bridge = new JavaInterface(null, null);
        String query = "{\"url\":\"https://www.app.example/apk/planet.apk\"}";
        // State is "1" while the file exists and "0" once it is deleted, with the stored record
        // unchanged.
        assertEquals("1", JSON.parseObject(bridge.checkDownloadState(query)).getString("state"));
        assertTrue(apk.delete());
        assertEquals("0", JSON.parseObject(bridge.checkDownloadState(query)).getString("state"));
    }

    /** The page a clicked web banner opens (ARouter starts it from a pool thread through the main thread). */
    private WebViewActivity openBanner(String json) throws Exception {
        JSON.parseObject(json, BaseBanner.class).dealClick(app);
        Intent[] page = new Intent[1];
        LocalServer.await(() -> {
            // Each poll idles the main looper so the start posted from the routing thread is
            // carried out.
            shadowOf(Looper.getMainLooper()).idle();
            return (page[0] = shadowOf(app).getNextStartedActivity()) != null;
        }, 10, TimeUnit.SECONDS);
        assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, page[0]).setup().get();
    }

    /** Picks a WeChat target in the share dialog shown and returns the share intent WeChat gets. */
    private Intent shareTo(int target, String weChatScreen) throws Exception {
        // The target screen is added to the shadow package manager first, so an intent for it
        // resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", weChatScreen));
        LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for a ShareDialog that is actually showing, idling posted work each round.
            return ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing();
        }, 10, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        // Read without waiting, so the click must have started the share before returning.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", weChatScreen), share.getComponent());
        return share;
    }

    private static String html(String page) throws Exception {
        // Fetches the served page and decodes it as UTF-8; readAllBytes needs Java 9 or later.
        try (InputStream in = new URL(page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
