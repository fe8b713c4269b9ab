package com.torvivik.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.torvivik.R;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceTest {
    private static final String PAGE = "https://www.app.example/h5/m/new-user.html";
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
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(PAGE).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher click = Pattern.compile("window\\.interface\\.startActivityWithDeepLink\\('([^']+)'\\)").matcher(html);
        click.find();
        String link = click.group(1).replace("&amp;", "&");

        // A page's script calls the bridge on the WebView's own thread.
        JavaInterface bridge = (JavaInterface) shadowOf(web).getJavascriptInterface("interface");
        Thread script = new Thread(() -> bridge.startActivityWithDeepLink(link));
        script.start();
        script.join();
        Intent[] opened = new Intent[1];
        LocalServer.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 10, TimeUnit.SECONDS);
        assertEquals(GoodsDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(link.replaceAll(".*GSQGoodsId=(\\d+).*", "$1"), opened[0].getStringExtra("goodsId"));
    }
}
