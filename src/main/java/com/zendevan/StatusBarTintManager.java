/*
 * Adds a hidden, full-width view at the top of the activity's decor view and colours it to paint
 * behind the status bar. Its height starts at the system dimension status_bar_height and then
 * follows the window's top inset. setTintColor and setTintEnabled only change the view's colour
 * and visibility.
 */
package com.zendevan;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Colours the translucent status bar: a view of the status bar's height at the top of the window. */
public class StatusBarTintManager {
    private final View tintView;

    public StatusBarTintManager(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // If the dimension resource is missing, the id is 0, so the view starts with zero height
        // until the first insets arrive.
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        tintView = new View(activity);
        tintView.setVisibility(View.GONE);
        // The decor view is a FrameLayout, so the Gravity.TOP layout params pin the tint view to
        // the top, above the content.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(tintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        // The tint covers the status bar the window reports, the room the fitsSystemWindows content
        // leaves; with none reported it would cover the content's top (the title bar).
        ViewCompat.setOnApplyWindowInsetsListener(decor, (v, insets) -> {
            tintView.getLayoutParams().height = insets.getSystemWindowInsetTop();
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
