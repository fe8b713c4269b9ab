/*
 * Opens the classify tab of a fresh main screen, taps the 连衣裙 category and checks the goods list
 * it opens against the server's goods data. find locates shown text views by their exact text.
 * titles forces the list through measure and layout so its rows exist before they are read.
 */
package com.torvivik.taglist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvivik.R;
import com.torvivik.activity.MainActivity;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** The classify tab of the main screen: its category grid from stubs/server, and a tag opening its goods. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCategoryOpensItsGoods() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) find(main.findViewById(R.id.v_main_tab), app.getString(R.string.home_tab_classify)).getParent()).performClick();
        LocalServer.await(() -> find(main.getWindow().getDecorView(), "连衣裙") != null, 10, TimeUnit.SECONDS);
        // Clears earlier started activities so the next one read is the category's.
        shadowOf(app).clearNextStartedActivities();
        ((View) find(main.getWindow().getDecorView(), "连衣裙").getParent()).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SecondGoodsListActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen is started from the captured intent.
        SecondGoodsListActivity list = Robolectric.buildActivity(SecondGoodsListActivity.class, intent).setup().get();
        LocalServer.await(() -> !titles(list.findViewById(R.id.goods_list)).isEmpty(), 10, TimeUnit.SECONDS);
        // Expected titles are those of the server's goods whose cid is 101; comparing sets ignores
        // order and duplicates.
        TreeSet<String> expected = new TreeSet<>();
        for (Object g : JSON.parseObject(LocalServer.admin("GET", "get/goods", null)).getJSONArray("list")) {
            if (((JSONObject) g).getIntValue("cid") == 101) expected.add(((JSONObject) g).getString("title"));
        }
        assertEquals(expected, new TreeSet<>(titles(list.findViewById(R.id.goods_list))));
    }

    /** The view showing exactly this text under root, else null. */
    private static TextView find(View v, String text) {
        // Depth-first, returns the first shown TextView whose text equals the given text exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows; only rows
        // that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString().trim()); // the title starts with room for the platform's logo
        }
        return titles;
    }
}
