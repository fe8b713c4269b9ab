/*
 * Checks that BaseLazyFragment calls onViewFirstVisible once, the first time a page is visible. It
 * uses a bare FragmentActivity whose content is a frame with a generated id. Page counts those
 * calls in built. Three commitNow transactions run in order (add both with one hidden, swap, swap
 * back), and the counts after each show that a hidden add builds nothing and a second showing does
 * not rebuild.
 */
package com.torvivik.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Pages switched the way the main screen switches its tabs (add, hide, show) build their content
 * only when first shown, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLazyFragmentTest {

    public static class Page extends BaseLazyFragment {
        int built;

        @Override
        protected void onViewFirstVisible(LayoutInflater inflater, View view, Bundle savedInstanceState) {
            built++;
        }
    }

    @Test
    public void hiddenPageBuildsWhenFirstShownAndOnlyOnce() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        // The generated id gives the frame an id for the transactions to use as their container.
        root.setId(View.generateViewId());
        activity.setContentView(root);

        Page home = new Page();
        Page mine = new Page();
        // commitNow applies each transaction at once, so the counts can be checked on the very
        // next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(root.getId(), home).add(root.getId(), mine).hide(mine).commitNow();
        assertEquals(1, home.built);
        assertEquals(0, mine.built);

        activity.getSupportFragmentManager().beginTransaction().hide(home).show(mine).commitNow();
        assertEquals(1, mine.built);

        // Showing home again leaves its count at 1, so a page that was already built is not built
        // a second time.
        activity.getSupportFragmentManager().beginTransaction().hide(mine).show(home).commitNow();
        assertEquals(1, home.built);
        assertEquals(1, mine.built);
    }
}
