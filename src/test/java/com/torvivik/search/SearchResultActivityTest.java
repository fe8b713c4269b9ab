/*
 * Drives the search screen by typing words, tapping search or a hot-word label, and rebuilding its
 * search page. The rows shown are compared with the goods in LocalServer's admin goods list, and
 * the stored history is read through SearchHistoryManager. shownTitles lays out each visible
 * SearchGoodsListView and reads its title views. hotWords and hotLabel read the labels of the flow
 * layout. setUp clears the history first so stored words cannot leak between tests; the test that
 * signs in logs out in finally for the same reason.
 */
package com.torvivik.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvivik.R;
import com.torvivik.collect.UserHelper;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.search.fragment.SearchFragment;
import com.torvivik.search.model.SearchRecord;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.UserFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** The search screen as the category bar opens it, typing into its bar against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    private Application app;
    private SearchResultActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        app = RuntimeEnvironment.getApplication();
        new SearchHistoryManager(app).clearHistory(); // SharedPrefs keeps its stores across the tests' applications
    }

    /** Opens the screen as the category page's search bar does. */
    private void open() {
        // start only queues an intent on the application; the test takes that intent and builds it
        // into a running activity with setup.
        SearchResultActivity.start(app, null, -1, null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    @Test
    public void aWordShowsOnlyTheGoodsWhoseTitlesHoldItOnEitherPlatformAndGoesFirstInTheHistory() throws Exception {
        open();
        search("耳机");
        search("纯棉");
        // After two searches only the latest word's results show: they must equal the server's
        // source-0 goods whose titles contain it. The history lists the newest word first.
        assertEquals(serverTitles("纯棉", 0), new TreeSet<>(shownTitles()));
        assertEquals(List.of("纯棉", "耳机"), history());

        ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(1).performClick(); // the PDD tab
        TreeSet<String> pdd = serverTitles("纯棉", 1);
        LocalServer.await(() -> pdd.equals(new TreeSet<>(shownTitles())), 10, TimeUnit.SECONDS);
    }

    @Test
    public void theSameWordTwiceKeepsOneHistoryEntry() throws Exception {
        open();
        search("面膜");
        search("面膜");
        // Searching the same word again does not add a second history entry.
        assertEquals(List.of("面膜"), history());
    }

    @Test
    public void aUserWhoSignsInWithTheScreenOpenKeepsEveryWordInTheHistory() throws Exception {
        UserHelper.getInstance().logout();
        open();
        // The login happens after the screen opened as signed out; words searched afterwards must
        // still all be kept.
        UserFragmentTest.login("p10001", "s7f3a9c", "tok-10001-valid", "0");
        try {
            new SearchHistoryManager(app).clearHistory(); // this user's words kept by earlier tests
            search("耳机");
            search("纯棉");
            assertEquals(List.of("纯棉", "耳机"), history());
        } finally {
            // Logging out in finally keeps the signed-in state from reaching later tests, even
            // when an assertion fails.
            UserHelper.getInstance().logout();
        }
    }

    @Test
    public void theHistoryShowsAgainWhenTheSearchPageIsRebuilt() throws Exception {
        open();
        search("面膜");
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment page : fragments.getFragments()) {
            if (page instanceof SearchFragment) {
                // Detaching and then attaching with commitNow tears down and rebuilds the
                // fragment's view at once, so the flow layout read below is the rebuilt one.
                fragments.beginTransaction().detach(page).commitNow();
                fragments.beginTransaction().attach(page).commitNow();
            }
        }
        ViewGroup labels = activity.findViewById(R.id.searchFlowLayout);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            // Only SearchFlowLabel children count as history words; any other children of the
            // layout are skipped.
            if (labels.getChildAt(i) instanceof SearchFlowLabel) words.add(((TextView) labels.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("面膜"), words);
    }

    @Test
    public void anEmptyBoxDoesNotSearch() throws Exception {
        open();
        // search() skips its wait here because the trimmed word is empty.
        search("  ");
        assertEquals(app.getString(R.string.search_empty_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(history().isEmpty());
        // LocalServer's request log must hold no search call, so a blank word is refused before
        // any request is sent.
        assertFalse(LocalServer.admin("GET", "get/requests", null).contains("/goods/search"));
    }

    @Test
    public void aWordNoTitleHoldsShowsThePlatformsBestSellersUnderTheEmptyNote() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.et_search)).setText("扫地机器人");
        activity.findViewById(R.id.tv_search).performClick();
        // Waits only for some rows to appear, because these rows are not matches for the word.
        LocalServer.await(() -> !shownTitles().isEmpty(), 10, TimeUnit.SECONDS);
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.search_no_result)));
        // Picks the source-0 goods item with the highest sales from the server's list. The first
        // shown row must carry its title, so the fallback list starts with the best seller.
        JSONObject first = JSON.parseObject(LocalServer.admin("GET", "get/goods", null)).getJSONArray("list").stream()
                .map(g -> (JSONObject) g).filter(g -> g.getIntValue("goodsSource") == 0)
                .max(Comparator.comparingInt(g -> g.getIntValue("sales"))).get();
        assertEquals(first.getString("title"), shownTitles().get(0));
    }

    @Test
    public void theServersHotWordsShowOnceEachAlsoWhenKeptAndATapSearchesOne() throws Exception {
        // The server's hot list repeats one word; the screen must show it once, with the other
        // word second.
        LocalServer.admin("POST", "patch/searchWords", "{\"hot\":[{\"word\":\"蓝牙耳机\"},{\"word\":\"面膜\"},{\"word\":\"蓝牙耳机\"}]}");
        open();
        // Index 1 for the second distinct word shows that the repeat was dropped before display.
        LocalServer.await(() -> hotWords().indexOf("面膜") == 1, 10, TimeUnit.SECONDS);
        assertEquals(1, Collections.frequency(hotWords(), "蓝牙耳机"));

        LocalServer.admin("POST", "patch/searchWords", "{\"hot\":[]}");
        // With an empty server list, the labels shown come from words kept on the earlier visit.
        open(); // no hot words from the server now: the screen shows the kept ones
        // Only the first two labels are checked, so further kept labels after them do not fail the
        // test.
        assertEquals(List.of("蓝牙耳机", "面膜"), hotWords().subList(0, 2));
        assertEquals(1, Collections.frequency(hotWords(), "蓝牙耳机"));

        hotLabel("面膜").performClick();
        // Tapping a hot label searches its word and records it in history, just like a typed
        // search.
        LocalServer.await(() -> !shownTitles().isEmpty() && shownTitles().get(0).contains("面膜"), 10, TimeUnit.SECONDS);
        assertEquals(List.of("面膜"), history());
    }

    /**
     * A blank word is submitted but not waited on, since no rows are expected. Otherwise the
     * helper waits until the first row's title contains the trimmed word, which relies on every
     * shown row matching that word.
     */
    private void search(String word) throws Exception {
        ((EditText) activity.findViewById(R.id.et_search)).setText(word);
        activity.findViewById(R.id.tv_search).performClick();
        if (!word.trim().isEmpty()) {
            LocalServer.await(() -> !shownTitles().isEmpty() && shownTitles().get(0).contains(word.trim()), 10, TimeUnit.SECONDS);
        }
    }

    /** The titles of the server's goods of the platform holding the word. */
    private static TreeSet<String> serverTitles(String word, int goodsSource) throws Exception {
        // A TreeSet makes the comparison with the shown titles ignore order and duplicates.
        TreeSet<String> titles = new TreeSet<>();
        for (Object g : JSON.parseObject(LocalServer.admin("GET", "get/goods", null)).getJSONArray("list")) {
            JSONObject goods = (JSONObject) g;
            if (goods.getIntValue("goodsSource") == goodsSource && goods.getString("title").contains(word)) titles.add(goods.getString("title"));
        }
        return titles;
    }

    private List<String> history() {
        List<String> words = new ArrayList<>();
        // Words come back in the manager's stored order, which the tests expect to be newest
        // first.
        for (SearchRecord r : new SearchHistoryManager(app).getHistory()) words.add(r.word);
        return words;
    }

    private List<String> hotWords() {
        List<String> words = new ArrayList<>();
        ViewGroup labels = activity.findViewById(R.id.searchFlowLayout);
        for (int i = 0; i < labels.getChildCount(); i++) {
            // A label counts only if it has a child with id text; other children of the flow
            // layout are skipped.
            TextView text = labels.getChildAt(i).findViewById(R.id.text);
            if (text != null) words.add(text.getText().toString());
        }
        return words;
    }

    private View hotLabel(String word) {
        ViewGroup labels = activity.findViewById(R.id.searchFlowLayout);
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView text = labels.getChildAt(i).findViewById(R.id.text);
            if (text != null && word.contentEquals(text.getText())) return text;
        }
        // A missing label fails the test with the word as the message.
        throw new AssertionError(word);
    }

    /** The titles of the rows of the result list on screen. */
    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), titles);
        return titles;
    }

    private static boolean shows(View v, String text) {
        // Passes only when a matching TextView is itself shown; the search continues into any
        // ViewGroup's children until a shown match is found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void collect(View v, List<String> titles) {
        if (!v.isShown()) return;
        if (v instanceof SearchGoodsListView) {
            // A fixed 1080 by 1920 measure and layout pass gives the list a laid-out state before
            // its children are read, so only the rows that fit that size are collected.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 1920);
            ViewGroup list = (ViewGroup) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.title);
                if (title != null) titles.add(title.getText().toString().trim()); // after room for the platform's logo
            }
        } else if (v instanceof ViewGroup) {
            // The walk stops at the first SearchGoodsListView on each branch and at views not
            // shown, so rows of a list on a hidden tab are never collected.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), titles);
        }
    }
}
