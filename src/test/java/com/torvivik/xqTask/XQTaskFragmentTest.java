/*
 * Checks the task tab's web page against the bridges the tab registers. The test starts the app
 * and clears the task-list URL and the stored tab page. It runs InitConfigService until both come
 * back from the server's config, then opens the third tab. It fetches the page named in that tab's
 * arguments and requires at least one window.<name> the page uses to be a JavaScript interface on
 * the tab's WebView.
 */
package com.torvivik.xqTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvivik.R;
import com.torvivik.activity.InitConfigService;
import com.torvivik.activity.MainActivity;
import com.torvivik.collect.TaskManager;
import com.torvivik.common.SharedPrefs;
import com.torvivik.user.UserFragmentTest;
import com.torvivik.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The task tab: the page stubs/server serves it calls the JS bridge the tab registers (Robolectric's WebView runs no script). */
@RunWith(RobolectricTestRunner.class)
public class XQTaskFragmentTest {

    @Test
    public void theTaskPageCallsTheBridgeTheTaskTabRegisters() throws Exception {
        UserFragmentTest.startApp();
        // The config brings the tab and its page; a new process has neither.
        TaskManager.getInstance().setTaskListUrl(null);
        SharedPrefs.remove("key_tab_task_page");
        // startCommand follows create as the system would. The config arrives in the background,
        // so the test waits for both values.
        Robolectric.buildService(InitConfigService.class).create().startCommand(0, 1);
        LocalServer.await(() -> TaskManager.getInstance().getTaskListUrl() != null && SharedPrefs.contains("key_tab_task_page"),
                10, TimeUnit.SECONDS);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.v_main_tab);
        tabs.getChildAt(2).performClick(); // home, classify, task, earn, mine
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = null;
        // The task fragment is found by type; if none is attached, tab stays null and the next
        // line throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof XQTaskFragment) tab = f;
        }
        WebView webView = tab.getView().findViewById(R.id.web_view);
        String page;
        try (InputStream in = new URL(tab.getArguments().getString("webview_url")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> reached = new ArrayList<>();
        // Every window.<word> in the page is a candidate. Names with no registered interface, such
        // as window.location, are simply passed over.
        for (Matcher m = Pattern.compile("window\\.(\\w+)").matcher(page); m.find(); ) {
            if (shadowOf(webView).getJavascriptInterface(m.group(1)) != null) reached.add(m.group(1));
        }
        // The page is the failure message, so a failing run shows which names it used.
        assertTrue(page, !reached.isEmpty());
    }
}
