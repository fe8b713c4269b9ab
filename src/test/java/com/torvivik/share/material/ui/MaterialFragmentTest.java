/*
 * Walks a logged-in user to the earn tab's material page and exercises its share window and its
 * view model. Setup logs in, runs the config service and waits until the earn-tab preference is
 * stored, since the tab depends on it. openShareWindow then clicks the tab, moves the pager to the
 * material page and opens the first material's share popup. The sharing test reads the picture
 * back from the started intent's stream, so real decoding matters, and the view-model test holds a
 * load-more reply pending on the main looper while a refresh starts.
 */
package com.torvivik.share.material.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.activity.InitConfigService;
import com.torvivik.activity.MainActivity;
import com.torvivik.common.SharedPrefs;
import com.torvivik.share.material.vo.MaterialViewModel;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.UserFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The earn tab's publicity materials against stubs/server, with NATIVE graphics (the pictures are decoded
 * and compressed for real): a material's pictures shared to a WeChat friend, or only saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = UserFragmentTest.startApp();
        UserFragmentTest.login("p10001", "s7f3a9c", "tok-10001-valid", "0");
        // the earn tab and its material page come with the config the launch's config service stores
        Robolectric.buildService(InitConfigService.class).create().startCommand(0, 1);
        LocalServer.await(() -> !SharedPrefs.getString("key_tab_earnpage", "").isEmpty(), 10, TimeUnit.SECONDS);
    }

    @Test
    public void weChatFriendGetsTheMaterialsPictureSaved() throws Exception {
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // Registers WeChat's share screen with the package manager so an intent to it resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        openShareWindow().getContentView().findViewById(R.id.ll_weixin_friend).performClick();
        // A one-element array, because the lambda can only capture an effectively final variable.
        Intent[] share = new Intent[1];
        LocalServer.await(() -> {
            // Takes every activity started so far and keeps the WeChat one, since other screens
            // may be started before it.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (weChat.equals(next.getComponent())) share[0] = next;
            }
            return share[0] != null;
        }, 15, TimeUnit.SECONDS);
        Uri picture = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // A width above zero means a decodable picture file was written at the shared path; the
        // path is the failure message.
        assertTrue(picture.getPath(), BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
    }

    @Test
    public void saveImageOnlySavesThePictures() throws Exception {
        openShareWindow().getContentView().findViewById(R.id.llSaveImg).performClick();
        String saved = app.getString(R.string.text_poster_create_complete);
        // Success here is the poster-complete toast; no share intent is checked.
        LocalServer.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 15, TimeUnit.SECONDS);
    }

    @Test
    public void aLoadMoreReplyThatComesAfterARefreshStartsIsNotShownAsTheRefresh() throws Exception {
        MaterialViewModel model = new MaterialViewModel();
        model.refreshData(false);
        LocalServer.await(() -> model.getMRefreshResource().getValue() != null, 10, TimeUnit.SECONDS);
        // Page 2 is requested only after the first refresh has delivered, so its reply is the only
        // one in flight.
        model.loadMore();
        // the reply to page 2 (stubs/server's last material, one without pictures, so none shown) waits on the
        // main looper while the user refreshes
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // An idle main looper means the page 2 reply hasn't been posted yet; the loop sleeps
        // without idling the looper, so once posted the reply stays queued, and it fails after 10
        // seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no reply to page 2", System.nanoTime() < end);
            Thread.sleep(20);
        }
        // Clearing the refresh value lets the next wait see only the new refresh's result.
        model.getMRefreshResource().setValue(null);
        model.refreshData(false);
        LocalServer.await(() -> model.getMLoadMoreResource().getValue() != null, 10, TimeUnit.SECONDS);
        // Page 2's material has no pictures, so the load-more result is empty rather than standing
        // in for the refresh.
        assertEquals(0, model.getMLoadMoreResource().getValue().getData().size());
        LocalServer.await(() -> model.getMRefreshResource().getValue() != null, 10, TimeUnit.SECONDS);
        // The refresh shows its own first page, whose first material is m2001.
        assertEquals("m2001", model.getMRefreshResource().getValue().getData().get(0).id);
    }

    /** Opens the earn tab's material page and taps the first material's share. */
    private PopupWindow openShareWindow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.v_main_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView label = tabs.getChildAt(i).findViewById(R.id.tv_main_tab_item);
            // Clicks every tab whose label is 赚钱; tabs without the label view are skipped.
            if (label != null && "赚钱".contentEquals(label.getText())) tabs.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.content_container)).setCurrentItem(1);
        View[] share = new View[1];
        LocalServer.await(() -> (share[0] = shown(main.getWindow().getDecorView(), R.id.tv_material_share)) != null,
                15, TimeUnit.SECONDS);
        share[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window;
    }

    /**
     * Depth-first search for the first view with this id that is shown, meaning it and all its
     * ancestors are visible; null if none.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
