/*
 * Popup that places a content view beside an anchor view, using the anchor's on-screen location
 * and the content's measured size. The constructor sets wrap-content size, no focus, outside
 * touches and a transparent background. setContent must come before any show call, because
 * contentWidth and contentHeight measure the content view. A show call made while the popup is
 * showing dismisses it instead, so the same call toggles it.
 */
package com.torvivik.view.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torvivik.common.ActivityUtils;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.DisplayUtils;

public class AnchorPopupWindow extends PopupWindow {

    protected Activity activity;
    private View anchorView;

    public AnchorPopupWindow(Activity target) {
        activity = target;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setContent(View contentHolder) {
        anchorView = contentHolder;
        setContentView(anchorView);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }


    public void showAbove(View trackAnchor) {
        showAtGravityWithOffset(trackAnchor, Gravity.TOP, 0.5f);
    }

    public void showAtGravity(View trackAnchor, int gravity) {
        showAtGravityWithOffset(trackAnchor, gravity, 0.5f);
    }

    public void showAtGravityWithOffset(View trackAnchor, int gravity, float offset) {
        if (trackAnchor == null) {
            return;
        }

        // A non-positive offset becomes 0.25, so the point a quarter of the content's width from
        // its left edge is lined up with the anchor.
        if (offset <= 0) {
            offset = 0.25f;
        }

        if (this.isShowing()) {
            dismiss();
            return;
        }
        final int[] loc = new int[2];
        trackAnchor.getLocationOnScreen(loc);
        if (ActivityUtils.isUnusable(activity)) {
            return;
        }
        switch (gravity) {
            case Gravity.LEFT:
                showAtLocation(trackAnchor, 0, loc[0] - contentWidth(), loc[1]
                        - trackAnchor.getHeight() / 2);
                break;
            case Gravity.RIGHT:
                showAtLocation(trackAnchor, 0, loc[0] + trackAnchor.getWidth(), loc[1]
                        - trackAnchor.getHeight() / 2);
                break;
            case Gravity.TOP:
                // The point at offset × content width is aligned with the anchor's centre: an
                // anchor at x=100 that is 200px wide, with 80px content and offset 0.5, gives 100
                // + 100 - 40 = 160. Vertically, the content ends DisplayUtils' 2dp below the
                // anchor's top.
                int widthCenter = trackAnchor.getMeasuredWidth() / 2;
                float anchorXCenter = loc[0];
                showAtLocation(
                        trackAnchor,
                        0,
                        (int) (widthCenter - (contentWidth() * offset) + anchorXCenter),
                        loc[1] - contentHeight()
                                + DisplayUtils
                                .dipToPx(ActivityTracker.getApplication(), 2.0f));
                break;
            case Gravity.BOTTOM:
                showAsDropDown(trackAnchor);
                break;
        }

    }

    public int contentHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so this yields the content's natural size, not
        // the width and height set on the popup.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    public int contentWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }

    public void clearActivity() {
        if (activity != null) {
            activity = null;
        }
    }
}
