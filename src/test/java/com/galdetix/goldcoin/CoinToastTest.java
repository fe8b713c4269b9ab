/*
 * Checks CoinToast under Robolectric. show must add a CoinToastView to the activity's content
 * view, with the coin count in its text and the coin_src drawable reaching the nested
 * CoinAnimateView through its styleable. The resource ids the module uses must resolve to the
 * expected color, dimension, layout, attribute and string.
 */
package com.galdetix.goldcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CoinToastTest {

    @Test
    public void showInflatesTheToastWithItsCoinAndAnimation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CoinToast.show(activity, 15);
        // The toast view is added from the main looper, so the looper runs before the content view
        // is searched.
        ShadowLooper.idleMainLooper();

        ViewGroup content = activity.findViewById(android.R.id.content);
        CoinToastView toast = null;
        // Keeps the last CoinToastView child found; a null result means show added none.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CoinToastView) toast = (CoinToastView) content.getChildAt(i);
        }
        assertNotNull("the toast view is added to the activity's content", toast);
        // The count 15 passed to show must appear in the coin text exactly as written here.
        assertEquals("+15金币", ((TextView) toast.findViewById(R.id.coin)).getText().toString());
        CoinAnimateView animation = toast.findViewById(R.id.coin_animate);
        // coinDrawable is private and read by reflection, so renaming that field breaks this test.
        Field coin = CoinAnimateView.class.getDeclaredField("coinDrawable");
        coin.setAccessible(true);
        assertNotNull("coin_src reaches CoinAnimateView through its styleable", coin.get(animation));
    }

    @Test
    public void handWrittenIdsResolveToTheirResources() {
        // Only resources are needed, so the activity is built without running setup.
        Resources res = Robolectric.buildActivity(Activity.class).get().getResources();
        // Compared as an exact ARGB int.
        assertEquals(0xFFFFD54F, res.getColor(R.color.coin_text_color));
        assertEquals("sp_20", res.getResourceEntryName(R.dimen.sp_20));
        assertEquals("coin_toast_view_with_notice", res.getResourceEntryName(R.layout.coin_toast_view_with_notice));
        assertEquals("attr", res.getResourceTypeName(R.attr.coin_src));
        assertEquals("coin_src", res.getResourceEntryName(R.attr.coin_src));
        // The string is a format template with a %s slot.
        assertTrue(res.getString(R.string.gold_text_content).contains("%s"));
    }
}
