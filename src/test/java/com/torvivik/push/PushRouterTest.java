package com.torvivik.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivik.activity.MainActivity;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.home.GoodsListActivity;
import com.torvivik.permission.PermissionTransparentActivity;
import com.torvivik.testing.LocalServer;
import com.torvivik.testing.PermissionGate;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
    }

    @Test
    public void aClickedGoodsPushOpensThatGoodsDetailAfterThePermissionGate() throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setExtra(map("GSQType", "3", "GSQGoodsId", "6100001005"));
        new MessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message)
                .putExtra(PushMessageReceiver.KEY_MESSAGE_STATE, PushMessageReceiver.MESSAGE_CLICKED));

        Intent gate = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionTransparentActivity.class.getName(), gate.getComponent().getClassName());
        PermissionGate.grantAll(Robolectric.buildActivity(PermissionTransparentActivity.class, gate).setup().get());
        // The main screen takes the pushed route (and its bundle) and opens it.
        Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        Intent detail = next(GoodsDetailActivity.class);
        assertEquals("6100001005", detail.getStringExtra("goodsId"));
        ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup();
        LocalServer.await(() -> texts(screen.get().getWindow().getDecorView()).contains("男士长袖衬衫商务免烫白衬衣修身"), 10, TimeUnit.SECONDS);
        // It ends with the test: a live page would still take the app's events (and reload) in later tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void aGoodsListPushOpensTheListWithItsDataBundle() throws Exception {
        PushRouter.routeMessage(map("GSQType", "2", "GSQBack", "1", "GSQTitle", "今日上新",
                "GSQUrl", "https://www.savings-app.example/index/goodsRec?type=2"));
        Intent list = next(GoodsListActivity.class);
        assertEquals("今日上新", list.getStringExtra("data_title"));
        assertEquals("https://www.savings-app.example/index/goodsRec?type=2", list.getStringExtra("data_url"));
    }

    /** The next screen of the class started (the main screen may start others, e.g. the update dialog). */
    private Intent next(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        LocalServer.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()), 10, TimeUnit.SECONDS);
        return next[0];
    }

    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
